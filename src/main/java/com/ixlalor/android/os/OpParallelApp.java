/*
 * Answers parallel-app questions: which packages count as basic, hidden or outside the work
 * profile, which user id is the parallel user, and which content authorities that user may reach.
 * A static initializer copies fixed string arrays into lists, and each query is an exact,
 * case-sensitive contains check against one of them. The three isParallelAuth overloads share one
 * gate order: the feature flag first, then a null auth, then (for two of them) the caller's user
 * id. Only then does the authority whitelist run, which asks an external config list before the
 * local list. DBG_ALL adds verbose logging to most queries.
 */
package com.ixlalor.android.os;

import android.os.SystemProperties;
import android.util.Log;
import android.util.OpFeatures;

import com.ixlalor.os.OpCompatibilityManagerInjector;

import java.util.ArrayList;
import java.util.Collections;

public class OpParallelApp implements IOnePlusParallelAppUtils {
    /**
     * Read only by isBasicParallelApp, through the copy in sBasicParallelPackages.
     */
    private static final String[] BASIC_PARALLEL_APPS = {"android", "com.google.android.webview", "com.android.webview", "com.android.keychain", "com.google.android.packageinstaller", "com.android.packageinstaller", "com.android.providers.telephony", "com.android.providers.calendar", "com.android.providers.media", "com.android.providers.media.module", "com.google.android.providers.media.module", "com.android.documentsui", "com.google.android.documentsui", "com.android.externalstorage", "com.android.providers.downloads", "com.android.providers.settings", "com.android.server.telecom", "com.google.android.gms", "com.google.android.gsf", "com.qualcomm.qti.tetherservice", "com.android.vpndialogs", "com.android.phone", "com.android.providers.contacts", "com.android.settings", "com.ixlalor", "com.android.printspooler", "com.ixlalor.ifaaservice", "org.ifaa.aidl.manager", "com.tencent.soter.soterserver", "com.android.permissioncontroller", "com.google.android.permissioncontroller", "com.heytap.openid"};
    /**
     * Read once when the class initializes. Changing the property later has no effect until the
     * process restarts.
     */
    public static final boolean DBG_ALL = SystemProperties.getBoolean("persist.debug.onepluspa.all", false);
    /**
     * Fixed at class load. When it is false, isParallelUser and every isParallelAuth overload
     * return false whatever their arguments are.
     */
    private static final boolean IS_PARALLEL_APP_FEATURE = OpFeatures.isSupport(new int[]{26});
    private static final String[] PACKAGE_PARALLEL_NON_WORK = {"com.google.android.apps.docs", "com.google.android.apps.wellbeing", "com.google.android.gm", "com.google.android.apps.maps", "com.google.android.apps.photos", "com.android.vending", "com.google.android.googlequicksearchbox", "com.google.android.contacts", "com.google.android.documentsui"};
    private static final String TAG = "OnePlusParallelAppUtils";
    /**
     * Entries are matched as whole strings, not split on ';'. The auth
     * "contacts;com.android.contacts" matches only that exact text, while plain "contacts" matches
     * nothing here.
     */
    private static String[] WHITE_AUTH_LIST = {"com.android.contacts", "contacts;com.android.contacts", "contacts;com.android.contacts;com.ixlalor.contacts", "com.android.contacts.files", "com.ixlalor.note.fileProvider", "com.google.android.apps.photos.contentprovider", "com.android.externalstorage.documents", "oneplus.gallery", "com.google.android.apps.docs.storage", "com.ixlalor.security.database.SafeProvider", "mms", "com.jio.media.jiobeats.fileprovider", "com.shazam.android.shareprovider", "com.spotify.music.instagram"};
    /**
     * All four lists are filled once in the static block and only read afterwards. contains
     * compares with equals in a linear scan, so a null argument matches nothing.
     */
    private static ArrayList<String> sBasicParallelPackages = new ArrayList<>();
    private static ArrayList<String> sHiddenParallelPackages = new ArrayList<>();
    private static ArrayList<String> sHiddenParallelWorkPackages = new ArrayList<>();
    private static ArrayList<String> sWhiteAuthLists = new ArrayList<>();

    static {
        Collections.addAll(sBasicParallelPackages, BASIC_PARALLEL_APPS);
        Collections.addAll(sHiddenParallelWorkPackages, PACKAGE_PARALLEL_NON_WORK);
        Collections.addAll(sWhiteAuthLists, WHITE_AUTH_LIST);
        // Only these three packages are hidden. They are added one by one instead of from an
        // array.
        sHiddenParallelPackages.add("com.android.settings");
        sHiddenParallelPackages.add("com.android.documentsui");
        sHiddenParallelPackages.add("com.google.android.documentsui");
    }

    /**
     * Looks up the package in the PACKAGE_PARALLEL_NON_WORK list and logs the result only when
     * DBG_ALL is set.
     */
    public boolean isPackageParallelNonWorkProfile(String packagename) {
        boolean contains = sHiddenParallelWorkPackages.contains(packagename);
        if (DBG_ALL) {
            StringBuilder sb = new StringBuilder();
            sb.append("isPackageparallelNonWorkProfile: '");
            sb.append(packagename);
            sb.append("' => ");
            sb.append(contains ? 1 : 0);
            Log.v(TAG, sb.toString());
        }
        return contains;
    }

    /**
     * Unlike the other queries, this one also logs whenever the result is true, even with
     * debugging off.
     */
    public boolean isHiddenParallelPackage(String packagename) {
        boolean remove = sHiddenParallelPackages.contains(packagename);
        if (DBG_ALL || remove) {
            StringBuilder sb = new StringBuilder();
            sb.append("isHiddenParallelPackage: '");
            sb.append(packagename);
            sb.append("' => ");
            sb.append(remove ? 1 : 0);
            Log.v(TAG, sb.toString());
        }
        return remove;
    }

    private boolean isWhiteParallelAuth(String tag, String auth) {
        // A hit in compatibility config list 572 returns true at once, skips the local list and
        // writes no debug log.
        if (OpCompatibilityManagerInjector.isInConfigList(572, auth)) {
            return true;
        }
        boolean contains = sWhiteAuthLists.contains(auth);
        if (DBG_ALL) {
            StringBuilder sb = new StringBuilder();
            sb.append("isWhiteParallelAuth: '");
            sb.append(auth);
            sb.append("' => ");
            sb.append(contains ? 1 : 0);
            Log.v(TAG, sb.toString());
        }
        return contains;
    }

    /**
     * Unlike the other two overloads, this one never checks the caller's user id, so it only tests
     * the feature flag, the null auth and the whitelist.
     */
    @Override // com.ixlalor.android.os.IOnePlusParallelAppUtils
    public boolean isParallelAuth(String tag, String auth) {
        if (!IS_PARALLEL_APP_FEATURE || auth == null) {
            return false;
        }
        return isWhiteParallelAuth(tag, auth);
    }

    /**
     * Adds the parallel-user check: a caller with user id 0 gets false even when the auth is
     * whitelisted.
     */
    @Override // com.ixlalor.android.os.IOnePlusParallelAppUtils
    public boolean isParallelAuth(String tag, int callerUserId, String auth) {
        if (!IS_PARALLEL_APP_FEATURE || auth == null || !isParallelUser(callerUserId)) {
            return false;
        }
        return isWhiteParallelAuth(tag, auth);
    }

    @Override // com.ixlalor.android.os.IOnePlusParallelAppUtils
    public boolean isParallelAuth(String tag, int callerUserId, String auth, boolean checkSystem) {
        if (!IS_PARALLEL_APP_FEATURE || auth == null || !isParallelUser(callerUserId)) {
            return false;
        }
        // With checkSystem true, "com.android.contacts" is refused before the whitelist is
        // consulted, even though that list contains it. With checkSystem false, it falls through
        // and returns true.
        if ("com.android.contacts".equals(auth) && checkSystem) {
            return false;
        }
        return isWhiteParallelAuth(tag, auth);
    }

    @Override // com.ixlalor.android.os.IOnePlusParallelAppUtils
    public boolean isParallelUser(int userId) {
        // Only user id 999 is treated as the parallel user. For example, 0 or 10 returns false,
        // and so does 999 when the feature is off.
        if (!IS_PARALLEL_APP_FEATURE || userId != 999) {
            return false;
        }
        if (DBG_ALL) {
            Log.v(TAG, "isParallelUser: " + userId);
        }
        return true;
    }

    /**
     * Has no feature-flag gate, so it gives the same answer whether or not the parallel-app
     * feature is supported.
     */
    public boolean isBasicParallelApp(String pkgName) {
        return sBasicParallelPackages.contains(pkgName);
    }
}
