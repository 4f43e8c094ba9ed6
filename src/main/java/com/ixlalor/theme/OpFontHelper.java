/*
 * Switches the text typeface used across the device to a font file the user selected. A privileged
 * path runs in the system-uid process and a follower path runs in every app process. In the system
 * process, changeFont copies the chosen font into a per-user data file, repoints the
 * data-directory symlinks, builds a standby base typeface, records the font id in the
 * persist.sys.font property and starts a background kill of configured apps. App processes react
 * in applyConfigurationToResources by reading that property and building the same standby
 * typeface. swapTypefacesIfNeeded promotes the standby to sWorkingBaseTypeface, and
 * replaceTypeface then maps each requested typeface to a sans-family, custom, default or bold
 * default typeface under M_ACCESS_LOCK.
 */
package com.ixlalor.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.OpTypefaceInjector;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.graphics.fonts.SystemFonts;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpFontHelper extends OpFontBase implements IOpFontHelper {

    /**
     * Set by onApplicationCreate before anything else runs there. It is static so
     * handleParseNewConfig and the kill thread can reach it; handleParseNewConfig returns early
     * while it is null.
     */
    private static Context mAppContext;

    /**
     * Created only by initCurAppFlags, and only for the system, settings and provision packages.
     * In every other process it stays null, so getFontIDsForUser returns null and
     * getIsolatedTypeface returns Typeface.DEFAULT.
     */
    private OpFontList mFontList;
    /**
     * Serializes promotion of the standby typeface with the replacement decisions. A caller of
     * replaceTypeface therefore never pairs a new working typeface with flags from the previous
     * swap.
     */
    private static final Object M_ACCESS_LOCK = new Object();

    /**
     * Only stores the flag; getNeedReplaceAllTypefaceApp reads it back.
     */
    public static void setNeedReplaceAllTypefaceApp(boolean isReplaceAll) {
        sNeedReplaceAllTypefaceApp = isReplaceAll;
    }

    /**
     * Acts only in the system uid, and only when configurationChanges carries bit 0x2000000 and
     * the sequence differs from sFontSeq. For example, with sFontSeq 7 an incoming 8 is applied,
     * and a repeated 8 is ignored. The order matters: the file is copied first, the links are
     * fixed next, and the typeface is prepared last because it reads through the link.
     */
    @Override
    public void changeFont(Configuration configuration, int configurationChanges) {
        if (!checkPermission()) {
            return;
        }
        try {
            int fontSeq = configuration.mOpExtraConfiguration.mFontSeq;

            if ((0x2000000 & configurationChanges) != 0) {
                logd("Change Font, Seq " + sFontSeq + " to " + fontSeq);
                if (sFontSeq != fontSeq) {
                    // Advanced before the work starts, so a failed prepare is not retried for the
                    // same sequence.
                    sFontSeq = fontSeq;
                    int userID = configuration.mOpExtraConfiguration.mFontUserId;
                    int fontID = configuration.mOpExtraConfiguration.mFontID;
                    copyUserFontFileToDataDir(userID, fontID);
                    // Must follow the copy, because linking to the custom file happens only when
                    // the per-user file already exists.
                    ensureFontLnkCorrect(false, userID);
                    //Prepare All Typefaces to be swapped...
                    boolean systemSuc = prepareNewTypefaces(userID, fontID);
                    if (systemSuc) {
                        //Record Latest FontID into System Prop for later use
                        logd("Sys Record Latest FontID " + fontID);
                        // App processes read this property in updateTypefaceInCurProcess. It is
                        // written only after the typeface was prepared successfully.
                        SystemProperties.set("persist.sys.font", fontID + "");
                        sUsingAOSPFonts = (fontID == OpFontList.ANDROID_DEFAULT_FONT_ID);
                        sUsingOnePlusSans = (fontID == OpFontList.ONEPLUS_SANS_ID);
                        // The timestamp and the one-time flag tell the injector that a swap is
                        // pending; replaceTypeface performs the swap when it sees the flag.
                        OpTypefaceInjector.sTypefaceUpdateTime = System.currentTimeMillis();
                        OpTypefaceInjector.sToBeSwappedOneTime = true;
                        // Only reached after a successful prepare, so apps are killed only once
                        // the new font is in place.
                        killTargetAppsIfAuthorized(false);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, for example from a missing mOpExtraConfiguration, is logged here, and
            // sFontSeq may already hold the new value.
            loge("changeFont Ex ", ex);
        }
    }

    /**
     * App-side counterpart of changeFont, reached through applyConfigurationToResources. It takes
     * the font id from the persist.sys.font property rather than from the configuration. It
     * neither copies files nor fixes links, and it swaps at once instead of waiting for the next
     * replacement.
     */
    private void updateTypefaceInCurProcess(Configuration configuration) {
        if (sIsCTS) {
            logd("sIsCTS, abandon");
            return;
        }
        //Valid User Id Provided ?
        if (configuration.mOpExtraConfiguration.mFontUserId == -1) {
            logd("invalid mFontUserId, abandon");
            return;
        }
        //This Seq & UserID already set?
        if (sFontSeq == configuration.mOpExtraConfiguration.mFontSeq &&
                sFontUserId == configuration.mOpExtraConfiguration.mFontUserId) {
            return;
        }
        logd("UpdateTypeface FontID " + configuration.mOpExtraConfiguration.mFontID + ", Seq " + configuration.mOpExtraConfiguration.mFontSeq);
        sFontSeq = configuration.mOpExtraConfiguration.mFontSeq;
        sFontUserId = configuration.mOpExtraConfiguration.mFontUserId;
        int recordFontID = OpFontList.ANDROID_DEFAULT_FONT_ID;
        // Falls back to the default font id when the property has never been written.
        recordFontID = SystemProperties.getInt("persist.sys.font", OpFontList.ANDROID_DEFAULT_FONT_ID);
        boolean appSuc = prepareNewTypefaces(sFontUserId, recordFontID);
        if (appSuc) {
            sUsingAOSPFonts = (recordFontID == OpFontList.ANDROID_DEFAULT_FONT_ID);
            sUsingOnePlusSans = (recordFontID == OpFontList.ONEPLUS_SANS_ID);
            OpTypefaceInjector.sTypefaceUpdateTime = System.currentTimeMillis();
            OpTypefaceInjector.sToBeSwappedOneTime = true;
            swapTypefacesIfNeeded();
        }
    }

    /**
     * Returns true only when the standby reference differs from the working one. sUsingCusFont is
     * recomputed on every call from whether a working typeface exists.
     */
    @Override
    public boolean swapTypefacesIfNeeded() {
        synchronized (M_ACCESS_LOCK) {
            boolean res = false;
            if (sWorkingBaseTypeface != sStandbyBaseTypeface) {
                sWorkingBaseTypeface = sStandbyBaseTypeface;
                res = true;
            }
            sUsingCusFont = (sWorkingBaseTypeface != null);
            //Clean Previous Type

            if (res) {
                Typeface.opFreeCache(preFontBase, preDesc);
                freeCaches();
            }
            // Remembers the current base and a key such as "OpFontID_" plus the property value;
            // the next real swap frees the cache under this pair.
            preFontBase = sWorkingBaseTypeface;
            preDesc = "OpFontID_" + SystemProperties.getInt("persist.sys.font", OpFontList.ANDROID_DEFAULT_FONT_ID);
            OpTypefaceInjector.sToBeSwappedOneTime = false;
            return res;
        }
    }

    /**
     * Volatile because prepareNewTypefaces sets it without M_ACCESS_LOCK, while the shouldReplace
     * checks read it under that lock. While it is true,
     * replacement falls back to default typefaces instead of a half-prepared custom one.
     */
    private volatile static boolean preparing = false;

    /**
     * Builds the standby typeface that the next swap promotes. A custom font is used only when the
     * per-user file exists and fontID is not the default id. Returns true when the standby was
     * set, whether to a custom typeface or to null meaning defaults, and false when an exception
     * is caught. The preparing flag stays set the whole time, so the shouldReplace checks fall
     * back to defaults meanwhile.
     */
    private static boolean prepareNewTypefaces(int userID, int fontID) {
        long tick = System.currentTimeMillis();
        try {
            preparing = true;
            boolean cusFontUsable = false;
            Typeface cusBaseTypeface = null;
            File cusFontFile = new File(getUserFontPath(userID));
            cusFontUsable = cusFontFile.exists() && fontID != OpFontList.ANDROID_DEFAULT_FONT_ID;
            if (cusFontUsable) {
                // Reads the target of the fifth link entry rather than the per-user path.
                // linkToRealFontFile recreates that entry to point at the per-user file in custom
                // mode.
                String cusFontRealPath = Os.readlink(LNK_MAP[4].mDataLnk);
                if (!TextUtils.isEmpty(cusFontRealPath)) {
                    //do we have Permission to read this file ? 
                    cusBaseTypeface = genTypeface(new File(cusFontRealPath), null, new FontStyle(FontStyle.FONT_WEIGHT_NORMAL, FontStyle.FONT_SLANT_UPRIGHT));
                    // A built typeface equal to Typeface.DEFAULT is taken to mean the file could
                    // not be read, so defaults are used instead.
                    if (cusBaseTypeface.equals(Typeface.DEFAULT)) {
                        cusFontUsable = false;
                        logw("Cus Font File Seems Not Readable ? ");
                    }
                } else {
                    cusFontUsable = false;
                }
            }
            if (cusFontUsable) {
                sStandbyBaseTypeface = cusBaseTypeface;
                sDebugUpdateTime = System.currentTimeMillis();
                logd("prepare NewTypeface for ID " + fontID);
            } else {
                // A null standby leaves the working typeface null after the swap. sUsingCusFont
                // then becomes false, and replacement routes typefaces to the defaults.
                sStandbyBaseTypeface = null;
                logd("No Valid Cus Fonts. cusBaseTypeface " + cusBaseTypeface);
            }
            freeCaches();
            return true;
        } catch (Exception ex) {
            logw(ex.getMessage());
        } finally {
            preparing = false;
        }
        return false;
    }

    /**
     * Uses the first family of two named system fallbacks and adds sans-serif as the final
     * fallback. The result is marked so shouldReplaceToDefault can recognise it when default fonts
     * are restored. Any exception yields null.
     */
    private static Typeface genOnePlusSansTypeface() {
        Typeface oneplusSansTypeface = null;
        try {
            android.graphics.fonts.FontFamily[] fontM = SystemFonts.getSystemFallback("oneplus-sans-SC");
            android.graphics.fonts.FontFamily[] fontL = SystemFonts.getSystemFallback("oneplus-sans-TC");
            oneplusSansTypeface = new Typeface.CustomFallbackBuilder(fontM[0])
                    .addCustomFallback(fontL[0])
                    .setSystemFallback("sans-serif")
                    .build();
            oneplusSansTypeface.mOpIsOnePlusSans = true;
        } catch (Exception ex) {
            logw(ex.getMessage());
        }
        return oneplusSansTypeface;
    }

    /**
     * Built lazily and cached per instance; while the build keeps failing, it is retried on each
     * call.
     */
    private void prepareOnePlusSansIfNeeded() {
        if (mOnePlusSansTypeface == null) {
            mOnePlusSansTypeface = genOnePlusSansTypeface();
        }
    }

    /**
     * Wraps a single font file in a family with the given style and sans-serif as the system
     * fallback. It marks the result as custom-derived so replaceTypeface keeps treating it as
     * replaceable. Returns null if building throws.
     */
    private static Typeface genTypeface(File fontFile, File fallbackFontFile, FontStyle fontStyle) {
        Typeface builtTypeface = null;
        try {
            Font font = new Font.Builder(fontFile).build();
            android.graphics.fonts.FontFamily fontFamily = new android.graphics.fonts.FontFamily.Builder(font).build();
            builtTypeface = new Typeface.CustomFallbackBuilder(fontFamily).setStyle(fontStyle).setSystemFallback("sans-serif").build();
            builtTypeface.mOpIsThirdTypeface = true;
        } catch (Exception ex) {
            logw(ex.getMessage());
        }
        return builtTypeface;
    }

    /**
     * Requires a working custom base and sAllow still set for this package. Only null,
     * default-like, previously custom or system typefaces qualify, so typefaces an app loads on
     * its own are left alone.
     */
    private boolean shouldReplaceToThirdTypeface(Typeface original) {
        if (preparing) {
            return false;
        }

        return sUsingCusFont && sAllow && sWorkingBaseTypeface != null && (
                original == null || original.isLikeDefault || original.mOpIsThirdTypeface
                        || OpTypefaceInjector.isSystemTypeface(original));
    }

    /**
     * Checked first in replaceTypeface, so this choice wins over a custom font. The eligible set
     * is the same as for the custom check, but neither preparing nor sAllow is consulted.
     */
    private boolean shouldReplaceToOnePlusSans(Typeface original) {
        return sUsingOnePlusSans && (original == null || original.isLikeDefault || original.mOpIsThirdTypeface || OpTypefaceInjector.isSystemTypeface(original));
    }

    /**
     * A null input, or any input during a prepare, always maps to a default. Otherwise the
     * sans-family typeface maps back to a default when stock fonts are active. A custom-derived
     * typeface maps back to a default when no custom font is in use, for example after the user
     * returns to the default font.
     */
    private boolean shouldReplaceToDefault(Typeface original) {
        if (original == null || preparing) {
            return true;
        }
        if (sUsingAOSPFonts && original.mOpIsOnePlusSans) {
            return true;
        }

        return !sUsingCusFont && (original.mOpIsThirdTypeface);
    }

    private boolean shouldReplaceToThirdBold(Typeface typeface, int style) {
        if (preparing) {
            return false;
        }
        return !sIsCTS && (style == Typeface.BOLD || style == Typeface.BOLD_ITALIC) && (
                typeface == null || typeface.isLikeDefault || typeface.mOpIsThirdTypeface
                        || Typeface.SANS_SERIF.equals(typeface) || Typeface.OP_TYPEFACE_MEDIUM
                        .equals(typeface))
                && isCurrentLanguageSupportMediumFont();
    }

    /**
     * Returns true during a prepare. Otherwise it is true only with no custom font, a medium
     * input, and a locale language missing from the medium-supported list.
     */
    private boolean shouldReplaceToDefaultBold(Typeface original) {
        if (preparing) {
            return true;
        }

        return !sUsingCusFont && original != null && original.equals(Typeface.OP_TYPEFACE_MEDIUM) && !isCurrentLanguageSupportMediumFont() ;
    }

    /**
     * The first matching rule wins, in this order: sans family, custom, default, bold default,
     * then unchanged. A pending swap is done before the lock is taken. Weight and italic carry
     * over; for example, a bold italic input of weight 700 becomes create(base, 700, true), while
     * a null input uses weight 400, upright.
     */
    @Override
    public Typeface replaceTypeface(Typeface from) {
        if (OpTypefaceInjector.sToBeSwappedOneTime) {
            loga("Replacing Found Not Swapped Yet. " + Thread.currentThread().getName());
            swapTypefacesIfNeeded();
        }
        synchronized (M_ACCESS_LOCK) {
            if (OpFontBase.sAnnoyingDebug && !"main".equals(Thread.currentThread().getName())) {
                loga("Non-Main Replacement @ " + Thread.currentThread().getName());
            }
            try {
                if (shouldReplaceToOnePlusSans(from)) {
                    prepareOnePlusSansIfNeeded();
                    if (mOnePlusSansTypeface != null) {
                        int w = from != null ? from.getWeight() : FontStyle.FONT_WEIGHT_NORMAL;
                        boolean isItalic = from != null ? from.isItalic() : false;
                        return Typeface.create(mOnePlusSansTypeface, w, isItalic);
                    }
                    return from;
                } else if (shouldReplaceToThirdTypeface(from)) {
                    int w = from != null ? from.getWeight() : FontStyle.FONT_WEIGHT_NORMAL;
                    boolean isItalic = from != null ? from.isItalic() : false;
                    Typeface tf = Typeface.create(sWorkingBaseTypeface, w, isItalic);
                    // The mark keeps the returned typeface in the eligible set, so a later font
                    // change replaces it again.
                    tf.mOpIsThirdTypeface = true;
                    return tf;
                } else if (shouldReplaceToDefault(from)) {
                    // Uses the input's style as the index into the system defaults; a null input
                    // maps to the NORMAL slot.
                    return getDefTypefaceForStyle(from != null ? from.getStyle() : Typeface.NORMAL);
                } else if (shouldReplaceToDefaultBold(from)) {
                    return Typeface.DEFAULT_BOLD;
                } else {
                    //Answered nothing. we just return what's come to us ...
                    return from;
                }
            } catch (NullPointerException npe) {
                loga(npe.getMessage());
                return from;
            } catch (Exception ex) {
                logw(ex.getMessage());
                return from;
            }
        }
    }

    /**
     * Performs no substitution; it simply applies the given typeface and style.
     */
    @Override
    public void replaceFakeBoldToTrueMedium(TextView textView, Typeface typeface, int style) {
        textView.setTypeface(typeface, style);
    }

    /**
     * The system-side handler for a user switch. Unlike changeFont it does not compare sequences:
     * it applies any non-negative user id and prepares the typeface. It neither writes the
     * property nor kills apps.
     */
    @Override
    public void changeFontConfigWhenUserSwitch(Configuration configuration, int configurationChanges) {
        if (!checkPermission()) {
            return;
        }
        if ((0x2000000 & configurationChanges) != 0) {
            int currentUserId = configuration.mOpExtraConfiguration.mFontUserId;
            logd("UserSwitch " + sFontUserId + " > " + currentUserId);
            if (currentUserId >= 0) {
                sFontSeq = configuration.mOpExtraConfiguration.mFontSeq;
                sFontUserId = currentUserId;
                int fontID = configuration.mOpExtraConfiguration.mFontID;
                copyUserFontFileToDataDir(sFontUserId, fontID);
                ensureFontLnkCorrect(true, currentUserId);
                prepareNewTypefaces(currentUserId, fontID);

            }
        }
    }

    /**
     * After the permission check it only logs.
     */
    @Override
    public void createFontLink(String pkgName) {
        if (!checkPermission()) {
            return;
        }
        logd("createFontLink");
    }

    /**
     * After the permission check it only logs.
     */
    @Override
    public void deleteFontLink(String pkgName) {
        if (!checkPermission()) {
            return;
        }
        logd("deleteFontLink");
    }

    /**
     * Runs only on file-based-encryption devices and deletes only the current user's font file.
     */
    @Override
    public void handleFactoryReset() {
        if (!checkPermission()) {
            return;
        }
        logd("handleFactoryReset");
        if (IS_FBE_SUPPORT) {
            try {
                File userFontFile = new File(getCurUserFontPath());
                if (userFontFile.exists()) {
                    userFontFile.delete();
                }
                //may be also need delete the font file for other user when factory reset
            } catch (Exception e) {
                loge("Failed handleFactoryReset", e);
            }
        }
    }

    /**
     * User 0 is skipped because its file sits directly in the base directory, not in a numbered
     * subdirectory. For other users, the whole subdirectory is removed.
     */
    @Override
    public void onUserCleanUp(int userHandle) {
        if (!checkPermission()) {
            return;
        }
        logd("onUserCleanUp" + userHandle);
        if (userHandle == 0) {
            return;
        }
        boolean cleanUserFontResult = false;
        File subDir = new File("/data/oneplus_theme/cur_font/" + userHandle);
        if (subDir.exists()) {
            cleanUserFontResult = FileUtils.deleteContentsAndDir(subDir);
            logd("onUserCleanUp result :" + cleanUserFontResult);
        }
    }

    /**
     * Copies the Paint's typeface onto the view; returns true whenever both arguments are
     * non-null.
     */
    @Override
    public boolean resetTypefaceIfNeeded(TextView textView, Paint p) {
        if (textView != null && p != null) {
            textView.setTypeface(p.getTypeface());
            return true;
        }
        return false;
    }

    @Override
    public void dumpTypeface() {
        staticDumpTypeface("API Call Debug");
    }

    /**
     * Debug description of a typeface, or an empty string for null.
     */
    private static String getTInfo(Typeface tf) {
        if (tf == null) {
            return "";
        }
        return tf.hashCode() + " | native " + tf.native_instance + " | style " + tf.getStyle() + " | weight " + tf.getWeight();
    }

    /**
     * Acts only on a single TextView argument: it logs the view's id and text, then forces a
     * redraw.
     */
    @Override
    public void debugAPI(Object... objList) {
        logd("debugAPI");
        if (objList.length == 1 && objList[0] instanceof TextView) {
            final TextView textView = (TextView) objList[0];
            logd("debugAPI:: TextView " + debugGetTextViewDetail(textView));
            textView.invalidate(true);
        }
    }

    /**
     * Returns null outside the system uid, or when no font list exists in this process.
     */
    @Override
    public Set<Integer> getFontIDsForUser(int userId) {
        if (!checkPermission()) return null;
        if (mFontList == null) {
            return null;
        }
        return mFontList.getFontIDsForUser(userId);
    }

    /**
     * Loads the font file directly for the current foreground user, bypassing replacement. It
     * clears isLikeDefault so replaceTypeface will not treat the result as a replaceable default.
     * Returns a default typeface when there is no list, no file or an error.
     */
    @Override
    public Typeface getIsolatedTypeface(int fontId, String preInstalledFamily) {
        try {
            if (mFontList == null) return Typeface.DEFAULT;
            File f = (mFontList.getFontFile(ActivityManager.getCurrentUser(), fontId));
            Typeface tf = null;
            if (f != null && f.exists()) {
                tf = Typeface.createFromFile(f);
            }
            if (tf == null) return Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            tf.isLikeDefault = false;
            return tf;
        } catch (Exception ex) {
            loge("get Isolated Typeface", ex);
        }
        return Typeface.DEFAULT;
    }

    /**
     * Repairs the links for sFontUserId before reporting. The reported value reflects the last
     * swap, not the links.
     */
    @Override
    public boolean usingExternalFont() {
        ensureFontLnkCorrect(false, sFontUserId);
        logd("Using External Font ? " + sUsingCusFont);
        return sUsingCusFont;
    }

    /**
     * Ignores defPath and always returns the same fixed file.
     */
    @Override
    public String getSystemFontsXmlPath(String defPath) {
        return "/system/etc/fonts_base.xml";
    }

    /**
     * The context is stored first because initCurAppFlags and initForSystemOnly read mAppContext.
     * The zygote check comes last, so earlier steps run with whatever sIsZygote held before.
     */
    @Override
    public void onApplicationCreate(Application application) {
        try {
            mAppContext = application.getApplicationContext();
            initCurAppFlags(mAppContext);
            regDebugReceiver(application.getApplicationContext());
            initForSystemOnly(mAppContext);
            sIsZygote = isZygoteProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            loge("onApplicationCreate Exception ", ex);
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        try {
            regDebugReceiver(activity.getApplicationContext());
        } catch (Exception ex) {
            loge("onActivityCreate", ex);
        }
    }

    /**
     * Every resources configuration update passes through here; repeated configurations return
     * early inside.
     */
    @Override
    public void applyConfigurationToResources(Configuration config, int changes) {
        updateTypefaceInCurProcess(config);
    }

    /**
     * Reads the NUL-separated /proc cmdline, which usually arrives as a single line. A line
     * starting with "zygote" gives true, and one containing system_server gives false. A missing
     * file, an unreadable file or no match gives false.
     */
    public static boolean isZygoteProcess(int pid) {
        String cmdlinePath = "/proc/" + pid + "/cmdline";
        File cmdlineFile = new File(cmdlinePath);
        BufferedReader br = null;

        try {
            if (cmdlineFile.exists()) {
                br = new BufferedReader(new FileReader(cmdlineFile));
                String line = null;

                while ((line = br.readLine()) != null) {
                    if(line != null && line.startsWith("zygote")) {
                        return true;
                    }
                    if (line != null && line.contains("system_server")) {
                        return false;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /*
    Broadcast Receive For Debug
     */
    private BroadcastReceiver mDebugReceiver = null;
    /**
     * Created only in debug builds; debugVisibleTime prints "NULL" without it.
     */
    private static SimpleDateFormat sSDF;
    private static final String DEBUG_ACTION_ENABLE_SYSUI = "oneplus.intent.action.opfont_sysui";
    private static final String DEBUG_ACTION_ENABLE_DUMP = "oneplus.intent.action.opfontdump";
    private static final String DEBUG_ACTION_ENABLE_PARSE_CFG = "oneplus.intent.action.opfontcfg";
    private static final String PKG_SYSTEM_UI = "com.android.systemui";

    static {
        File cusFontFileLnk = new File(getCurUserFontPath());
        // With no custom font file, the sequence starts at -1; with one, it starts at a random
        // value from 0 to 10000 inclusive, since nextInt(10001) is offset by 0.
        sFontSeq = -1;
        // Pick a random start sequence so an existing custom font is re-applied
        if (cusFontFileLnk.exists()) {
            Random random = new Random(System.currentTimeMillis());
            int min = 0;
            int max = 10000;
            sFontSeq = random.nextInt(max - min + 1) + min;
        }
        sFontUserId = android.os.Process.myUserHandle().hashCode();
        // Runs at class load in every process, so the links are checked before any configuration
        // arrives.
        ensureFontLnkCorrect(false, sFontUserId);
        sDebugUpdateTime = 0L;
        if (DEBUG) {
            sSDF = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS", Locale.getDefault());
        }
    }

    /**
     * Active only in debug builds, with a non-null context, and registered at most once per
     * instance. Isolated processes skip registration. One action toggles sAllow in the system UI
     * only; another dumps typefaces and toggles sAnnoyingDebug; a third re-parses the font list.
     */
    private void regDebugReceiver(Context ctx) {
        if (!DEBUG || ctx == null) {
            return;
        }
        if (mDebugReceiver == null) {
            try {
                mDebugReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        logd("Receive _ " + intent.getAction());
                        if (DEBUG) {
                            if (DEBUG_ACTION_ENABLE_SYSUI.equals(intent.getAction())) {
                                if (PKG_SYSTEM_UI.equals(context.getBasePackageName())) {
                                    sAllow = intent.getBooleanExtra("onoff", true);
                                }
                            } else if (DEBUG_ACTION_ENABLE_DUMP.equals(intent.getAction())) {
                                staticDumpTypeface("Debug Broadcase");
                                sAnnoyingDebug = !sAnnoyingDebug;
                            } else if (DEBUG_ACTION_ENABLE_PARSE_CFG.equals(intent.getAction())) {
                                if (mFontList != null) {
                                    mFontList.debugParse(context);
                                }
                            }
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(DEBUG_ACTION_ENABLE_DUMP);
                intentFilter.addAction(DEBUG_ACTION_ENABLE_PARSE_CFG);
                if (PKG_SYSTEM_UI.equals(ctx.getBasePackageName())) {
                    //systemui case.
                    intentFilter.addAction(DEBUG_ACTION_ENABLE_SYSUI);
                }
                if (!android.os.Process.isIsolated()) {
                    ctx.registerReceiver(mDebugReceiver, intentFilter);
                }
            } catch (Exception e) {
                loge("regDebugReceiver Exception", e);
            }
        }
    }

    /**
     * Active only in the "android" package. It creates the kill helper and observes the named
     * config on the main looper. It then parses once at once, so the lists exist before the first
     * update arrives.
     */
    private void initForSystemOnly(Context context) {
        //Only for system
        if (context != null && "android".equals(context.getPackageName())) {
            logd("initForSystemOnly");
            ConfigObserver.ConfigUpdater mConfigUpdater = new ConfigObserver.ConfigUpdater() {
                @Override
                public void updateConfig(org.json.JSONArray configJSONArray) {
                    logd("On Update Config----------------");
                    handleParseNewConfig();
                }
            };
            mFontKiller = new FontKiller();
            ConfigObserver mResObserver = new ConfigObserver(context, new Handler(Looper.getMainLooper()), mConfigUpdater, OP_FONT_CONFIG_NAME);
            mResObserver.register();
            handleParseNewConfig();
        }
    }

    /**
     * Collects three package lists and a kill mode by entry name; unknown names are ignored and
     * killMode defaults to 0. The finally block pushes whatever was gathered even after a parse
     * error. For example, if the third entry is malformed, the lists from the first two are still
     * applied.
     */
    private void handleParseNewConfig() {
        if (mAppContext == null) {
            return;
        }
        HashSet<String> black = new HashSet<String>();
        HashSet<String> white = new HashSet<String>();
        HashSet<String> removeTask = new HashSet<String>();
        int killMode = 0;
        try {
            ConfigGrabber configGrabber = new ConfigGrabber(mAppContext, OP_FONT_CONFIG_NAME);
            JSONArray jsonArray = configGrabber.grabConfig();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.getString("name").equals("config_force_kill_list")) {
                    JSONArray jArray = json.getJSONArray("value");
                    for (int j = 0; j < jArray.length(); j++) {
                        String value = jArray.getString(j);
                        black.add(value);
                    }
                }
                if (json.getString("name").equals("config_mercy_list")) {
                    JSONArray jArray = json.getJSONArray("value");
                    for (int j = 0; j < jArray.length(); j++) {
                        String value = jArray.getString(j);
                        white.add(value);
                    }
                }

                if (json.getString("name").equals("config_remove_task_list")) {
                    JSONArray jArray = json.getJSONArray("value");
                    for (int j = 0; j < jArray.length(); j++) {
                        String value = jArray.getString(j);
                        removeTask.add(value);
                    }
                }
                if (json.getString("name").equals("kill_mode")) {
                    killMode = json.getInt("value");
                }
            }

        } catch (Exception e) {
            logd("handleParseNewConfig Ex " + e.getMessage());
        } finally {
            if (mFontKiller != null) {
                mFontKiller.updateAppList(black, white, removeTask, killMode);
            }
        }
    }

    private boolean isLauncherApp(Context context) {
        boolean isLauncher = false;
        try {
            final String pkgName = context.getPackageName();
            isLauncher = getLauncherPackageName(context).contains(pkgName);
        } catch (Exception ex) {
            logw(ex.getMessage());
        }
        return isLauncher;
    }

    /**
     * Lists the packages of all activities that resolve the HOME intent; on any failure the list
     * gathered so far is returned.
     */
    public List getLauncherPackageName(Context context) {
        List arrList = new ArrayList();
        try {
            final PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (final ResolveInfo reInfo : resList) {
                final String pkgName = reInfo.activityInfo.packageName;
                arrList.add(pkgName);
            }
        } catch (Exception e) {
            logd("getTopPackageName fail " + e.getMessage());
        }
        return arrList;
    }

    public static boolean getNeedReplaceAllTypefaceApp() {
        return sNeedReplaceAllTypefaceApp;
    }

    /**
     * CTS packages set both the local flag and the injector's flag. Packages on the not-supported
     * list clear sAllow, which blocks only the custom-font path, not the sans-family path.
     */
    public void initCurAppFlags(Context context) {
        final String currentPkg = context.getPackageName();
        if (FLITER_CTS_APP_PKG_LIST.contains(currentPkg)) {
            sIsCTS = true;
            OpTypefaceInjector.sIsCTS = true;
        }
        // Don't replace system font for not support list.
        if (NOT_SUPPORT_APP_LIST.contains(currentPkg)) {
            sAllow = false;
        }
        if ("com.android.systemui".equals(currentPkg)) {
        }

        //Font list only for these system apps
        if (mFontList == null) {
            if ("android".equals(mAppContext.getPackageName())
                    || "com.android.settings".equals(mAppContext.getPackageName())
                    || "com.ixlalor.provision".equals(mAppContext.getPackageName())) {
                mFontList = new OpFontList(mAppContext);
            }
        }
    }

    /**
     * Built lazily by prepareOnePlusSansIfNeeded and read under M_ACCESS_LOCK in replaceTypeface.
     */
    Typeface mOnePlusSansTypeface = null;

    /**
     * Every state-changing system entry point gates on this: only the system uid passes.
     */
    private static boolean checkPermission() {
        return android.os.Process.myUid() == android.os.Process.SYSTEM_UID;
    }

    private static final String OP_FONT_CONFIG_NAME = "OnePlusFontConfig";
    /**
     * Created only in the system process by initForSystemOnly. Elsewhere it stays null, so config
     * updates and the kill thread do nothing.
     */
    private FontKiller mFontKiller;

    /**
     * Routes the typeface through replaceTypeface and returns true only when the result differs by
     * reference from the Paint's current typeface.
     */
    @Override
    public boolean handleTextViewSetTypeface(Paint paint, Typeface tf) {
        if (paint != null) {
            Typeface replacedTypeface = replaceTypeface(tf);
            if (paint.getTypeface() != replacedTypeface) {
                paint.setTypeface(replacedTypeface);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the language code, for example "zh" for a zh_CN locale.
     */
    private static boolean isCurrentLanguageSupportMediumFont() {
        Locale currentLocale = Locale.getDefault();
        return currentLocale != null && SUPPORT_MEDIUM_FONT_LANGUAGE_LIST.contains(currentLocale.getLanguage());
    }

    public static Typeface create(Typeface family, String familyName, int style) {
        return Typeface.create(family, style);
    }

    /**
     * The style indexes the system defaults array, so Typeface.BOLD (1) yields element 1. Negative
     * styles and styles past the end yield null.
     */
    public static Typeface getDefTypefaceForStyle(int style) {
        Typeface[] systemDefaults = OpTypefaceInjector.getSystemDefaultTypefaces();
        if (systemDefaults != null && style < systemDefaults.length && style > -1)
            return systemDefaults[style];
        else
            return null;
    }

    /**
     * Drops both the canvas caches and the text layout caches so glyphs from the old font are not
     * reused.
     */
    private static void freeCaches() {
        Canvas.freeCaches();
        Canvas.freeTextLayoutCaches();
    }

    /**
     * Prefers links to the custom file; when that file is missing or linking fails, it links to
     * the system fonts instead. userChange does not affect the steps taken.
     */
    private static void ensureFontLnkCorrect(boolean userChange, int userID) {
        File cusFontFile = new File(getUserFontPath(userID));
        boolean suc = cusFontFile.exists() && linkToRealFontFile(LNK_TO_CUSTOM_FONT, userID);
        logd("Link to " + (suc ? "Cus" : "AOSP"));
        if (!suc) {
            suc = linkToRealFontFile(LNK_TO_SYSTEM_FONT, userID);
        }
    }

    /**
     * A link is rebuilt only when it is missing or points at a different target. System mode
     * recreates every rebuilt link. Custom mode deletes mismatched links and recreates only the
     * fifth entry, pointing it at the per-user file. The first link or errno failure returns false
     * and leaves later entries untouched; count and done only feed the log.
     */
    private static boolean linkToRealFontFile(int targetType, int userID) {
        String newFontFilePath = getUserFontPath(userID);
        boolean done = false;
        int count = 0;
        boolean linkToSystem = targetType == LNK_TO_SYSTEM_FONT;
        for (int index = 0; index < sFontLinkInfos.size(); index++) {
            OpFontLinkPair pair = sFontLinkInfos.get(index);
            File lnk = new File(pair.mDataLnk);
            try {
                String fontFilePath = targetType == LNK_TO_CUSTOM_FONT ? newFontFilePath : pair.mSysFontName;
                if (!lnk.exists() || !Os.readlink(pair.mDataLnk).equals(fontFilePath)) {
                    count = 1;
                    done = lnk.delete();
                    File lnf = new File(pair.mDataLnk);
                    if (lnf.exists()) {
                        done = lnf.delete();
                        count = 2;
                    } else {
                        done = lnf.delete();
                        count = 3;
                    }
                    if (linkToSystem || index == 4) {
                        Os.symlink(fontFilePath, pair.mDataLnk);
                        updateFilePermissionAndGroup(pair.mDataLnk);
                    }
                }
                logd("Lnk for Index " + index + ", Try Times " + count + ", " + done);
            } catch (IllegalArgumentException iae) {
                loge("linkToRealFontFile IllegalArgumentException. SELinux?  ", iae);
                return false;
            } catch (ErrnoException ex) {
                loge("linkToRealFontFile ErrnoException. Lnk = " + pair.mDataLnk, ex);
                return false;
            }
        }
        return true;
    }

    /**
     * User 0 keeps its file in the base directory, while other users get a numbered subdirectory.
     * For example, user 10 maps to 10/OP_User_Font_File.ttf under it.
     */
    private static String getUserFontPath(int userID) {
        String userIdStr = userID + "/";
        if (userID == 0) {
            userIdStr = "";
        }
        return "/data/oneplus_theme/cur_font/" + userIdStr + "OP_User_Font_File.ttf";
    }

    private static String getCurUserFontPath() {
        return getUserFontPath(sFontUserId);
    }

    private static long sDebugUpdateTime = 0;

    private static String debugVisibleTime(long time) {
        return sSDF != null ? sSDF.format(new Date(time)) : "NULL";
    }

    private String debugGetTextViewDetail(TextView textView) {
        if (textView == null) {
            return "NA";
        }
        return "ID_" + getViewID(textView) + ", Content_" + textView.getText();
    }

    /**
     * Prefers the resource entry name and falls back to the hex form of the id.
     */
    static String getViewID(View view) {
        Object id = resolveId(view.getContext(), view.getId());
        if (id instanceof String) {
            return (String) id;
        }
        return id + "";
    }

    /**
     * Ids that are not found become upper-case hex, for example 0x7f0a0012 gives "0x7F0A0012".
     * Negative ids such as View.NO_ID give "NO_ID".
     */
    static Object resolveId(Context context, int id) {
        Resources resources = context.getResources();
        Object fieldValue;
        if (id >= 0) {
            try {
                fieldValue = resources.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                fieldValue = "0x" + Integer.toHexString(id).toUpperCase();
            }
        } else {
            fieldValue = "NO_ID";
        }
        return fieldValue;
    }

    /**
     * Logs the system defaults first. It stops early when no working typeface exists, so the font
     * maps are dumped only while a custom font is active.
     */
    public static void staticDumpTypeface(String pre) {
        try {
            Typeface[] systemDefaults = OpTypefaceInjector.getSystemDefaultTypefaces();
            for (int i = 0; i < systemDefaults.length; i++) {
                Typeface tf = systemDefaults[i];
                logd(pre + (i + 1) + "__AOSP " + tf + ",  Native = " + tf.native_instance);
            }
            if (sWorkingBaseTypeface == null) {
                logd("Null sWorkingTypefaces");
                return;
            }
            logd(pre + getTInfo(sWorkingBaseTypeface));
            logd(">>>>>>>>>>> SystemFontMap______________________________________________");
            Map<String, Typeface> systemFontMap = OpTypefaceInjector.getSystemTypefaces();
            if (systemFontMap != null) {
                Iterator<Map.Entry<String, Typeface>> iterator = systemFontMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Typeface> entry = iterator.next();
                    logd("       " + entry.getKey() + " : " + entry.getValue());
                }
            }
            logd("<<<<<<<<<<< SystemFontMap______________________________________________");
            Map<String, FontFamily[]> fallbackMap = SystemFonts.getRawSystemFallbackMap();
            for (Map.Entry<String, FontFamily[]> entry : fallbackMap.entrySet()) {
                logd("Fallback Name " + entry.getKey() + ", " + entry.getValue());
            }
            logd(pre + "------------------Dump End--------------------");
        } catch (Exception e) {
            loge(pre + "op dump typeface Exception ", e);
        }
    }

    /*
    Do FS operation
     */
    private boolean copyUserFontFileToDataDir(int userID, int fontID) {
        // For the default id, the per-user file is deleted so the link step falls back to system
        // fonts, and the method returns true even if there was nothing to delete. Other ids copy
        // the file from the font list. The method returns false when the source is missing or an
        // IO error occurs.
        try {
            if (fontID == OpFontList.ANDROID_DEFAULT_FONT_ID) {
                File toFile = new File(getUserFontPath(userID));
                boolean suc = toFile.delete();
                logd("ID " + fontID + ", Delete 3rd File Done ?  " + suc);
                return true;
            } else {
                String targetPath = getUserFontPath(userID);
                File fromFile = mFontList.getFontFile(userID, fontID);
                if (fromFile == null || !fromFile.exists()) {
                    return false;
                }
                // Recreates the base directory when it is absent or when something that is not a
                // directory occupies its path.
                File dir = new File("/data/oneplus_theme/cur_font/");
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.delete();
                    FileUtils.createDir(dir);
                    updateFilePermissionAndGroup(dir.getAbsolutePath());
                }
                File toFile = new File(targetPath);
                FileUtils.createDir(toFile.getParentFile());
                // The old copy is removed first so the new copy replaces it entirely.
                if (toFile.exists()) {
                    boolean suc = toFile.delete();
                    logd("Delete File suc ? " + suc + ", toFile.exists() ? " + toFile.exists());
                }
                FileUtils.copy(fromFile, toFile);
                updateFilePermissionAndGroup(toFile.getAbsolutePath());
                logd("Copy User Font File:: Src (FontID_" + fontID);
                return true;
            }
        } catch (IOException ioe) {
            loge("Copy Font File ", ioe);
        }
        return false;
    }

    /**
     * Shells out to chmod a+r and then chown system; the result reflects only the chown exit
     * status. It is skipped in the zygote and for an empty name.
     */
    private static boolean updateFilePermissionAndGroup(String fileName) {
        if (sIsZygote) {
            logd("Skip updating File Permission in Zygote.");
            return false;
        }
        boolean suc = false;
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        int status = -1;
        try {
            String cmdMode = "chmod a+r " + fileName;
            Process p = Runtime.getRuntime().exec(cmdMode);
            status = p.waitFor();
            String cmdOwner = "chown system " + fileName;
            p = Runtime.getRuntime().exec(cmdOwner);
            status = p.waitFor();
            suc = (status == 0);
        } catch (IOException e) {
            loge("updateFilePermissionAndGroup IOException", e);
        } catch (InterruptedException e) {
            loge("updateFilePermissionAndGroup InterruptedException", e);
        }
        return suc;
    }

    /**
     * Skips the zygote and non-system callers. The kill runs on a new thread so changeFont returns
     * without waiting for it.
     */
    private void killTargetAppsIfAuthorized(boolean force) {
        if (sIsZygote) {
            logd("Skip Zygote.");
            return;
        }
        if (!checkPermission()) {
            logd("Not Authorized To Kill.");
            return;
        }

        try {
            new Thread() {
                @Override
                public void run() {
                    if (mFontKiller != null && mAppContext != null) {
                        mFontKiller.killAbnormalApps(mAppContext);
                    }
                    super.run();
                }
            }.start();
        } catch (Exception e) {
            loge("<killRunningProcess>:", e);
        } catch (Error e) {
            loge("<killRunningProcess>:", e);
        }
    }
}
