/*
 * Static helpers that read device and app facts from Android system services, package metadata,
 * system properties and files, and return them as plain values. Lookups log and fall back to a
 * default (empty string, -1, 0, false or null) instead of throwing when a service or record is
 * missing. The ROM version is cached in a static field after its first non-empty read. Signature
 * checks turn two signature arrays into sets and compare them for equality against a stored list
 * of accepted sets.
 */
package net.ixlalor.odm.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;

import net.ixlalor.odm.crypto.ODMEncrypter;

public class Util {
    private static final String TAG = "DeviceManagerUtil";
    private static SubscriptionManager mSubscriptionManager = null;
    private static TelephonyManager mTelephonyManager = null;
    /**
     * Cache for getRomVersion; the empty string means not read yet, so an unset property is looked
     * up again on each call.
     */
    private static String mRomVersion = "";

    /**
     * Passes the device's Settings.Secure ANDROID_ID to ODMEncrypter.encodeToSHA256 and returns
     * its result; nothing is cached, so each call re-reads the setting.
     */
    public static String getAESKey( Context context ) {
        String androidId = Settings.Secure.getString( context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID );
        return ODMEncrypter.encodeToSHA256(androidId);
    }

    /**
     * Returns the MAC address from the current Wi-Fi connection info, or an empty string when the
     * Wi-Fi service or its connection info is unavailable.
     */
    public static String getMacAddr(Context context) {
        String macAddr = "";
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(null == wifiManager) {
            Log.e(TAG, "WifiManager is null");
            return macAddr;
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        if(null == info) {
            Log.e(TAG, "WifiInfo is null");
            return macAddr;
        }

        macAddr = info.getMacAddress();
        return macAddr;
    }

    /**
     * Uses the locale of the current resource configuration in Locale.toString form, such as
     * en_US; empty string if resources or configuration are missing.
     */
    public static String getLocale(Context context) {
        String locale = "";
        Resources resource = context.getResources();
        if(null == resource) {
            Log.e(TAG, "Resources is null");
            return locale;
        }

        Configuration configuration = resource.getConfiguration();
        if(null == configuration) {
            Log.e(TAG, "Configuration is null");
            return locale;
        }

        locale = configuration.locale.toString();
        return locale;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Scans running app processes for one whose name equals this package name, ignoring case, and
     * returns its pid; -1 when the service, the list or a match is missing.
     */
    public static int getPid(Context context) {
        int pid = -1;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(null == activityManager) {
            Log.e(TAG, "ActivityManager is null");
            return pid;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if(null == appProcessList) {
            Log.e(TAG, "RunningAppProcessInfo is null");
            return pid;
        }

        // The loop does not stop on a match, so if several entries match, the last one in the list
        // wins.
        for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            if(context.getPackageName().equalsIgnoreCase(appProcessInfo.processName)) {
                pid = appProcessInfo.pid;
            }
        }

        return pid;
    }

    /**
     * Same scan as getPid but returns the uid of the matching process: -1 when nothing matches,
     * the last match when several do.
     */
    public static int getUid(Context context) {
        int uid = -1;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(null == activityManager) {
            Log.e(TAG, "ActivityManager is null");
            return uid;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if(null == appProcessList) {
            Log.e(TAG, "RunningAppProcessInfo is null");
            return uid;
        }

        for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            if(context.getPackageName().equalsIgnoreCase(appProcessInfo.processName)) {
                uid = appProcessInfo.uid;
            }
        }

        return uid;
    }

    /**
     * Reads this package's versionCode through PackageManager with no extra flags; -1 if the
     * manager or info is missing or the lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context context){
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        if(null == packageManager) {
            Log.e(TAG, "PackageManager is null");
            return versionCode;
        }

        PackageInfo packageInfo;
        try{
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if(null == packageInfo) {
                Log.e(TAG, "PackageInfo is null");
                return versionCode;
            }

            versionCode = packageInfo.versionCode;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Counterpart of getVersionCode for versionName, falling back to an empty string.
     */
    public static String getVersionName(Context context){
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        if(null == packageManager) {
            Log.e(TAG, "PackageManager is null");
            return versionName;
        }

        PackageInfo packageInfo;
        try{
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if(null == packageInfo) {
                Log.e(TAG, "PackageInfo is null");
                return versionName;
            }

            versionName = packageInfo.versionName;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * True only when the FLAG_SYSTEM bit is set in this app's ApplicationInfo flags; a missing
     * ApplicationInfo counts as not system.
     */
    public static boolean checkIsSystemApp(Context context) {
        boolean isSystem = false;
        ApplicationInfo appInfo = context.getApplicationInfo();
        if(null == appInfo) {
            return isSystem;
        }

        // Bitwise test: for example flags 0x81 contains bit 0x1, which is FLAG_SYSTEM, so the
        // result is true.
        if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            isSystem = true;
        }

        return isSystem;
    }

    /**
     * Encodes the UTF-8 bytes of value as URL-safe Base64, which uses - and _ in place of + and /.
     */
    public static String encodeToBase64(String value) {
        byte[] valueArray = new byte[0];
        try{
            valueArray = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty input yields zero bytes and so returns null rather than an empty string: ""
        // gives null, while "a" gives "YQ==" plus the trailing newline Base64 adds when NO_WRAP is
        // not set.
        if(valueArray.length == 0) {
            return null;
        }

        return Base64.encodeToString(valueArray, Base64.URL_SAFE);
    }

    /**
     * Reads the boolean property persist.sys.assert.enable, false when unset, and returns it as 1
     * or 0.
     */
    public static int isRomDebugVersion() {
        boolean isRomDebug = SystemProperties.getBoolean("persist.sys.assert.enable", false);
        return isRomDebug ? 1 : 0;
    }

    /**
     * Returns ro.build.version.ota, read once and then served from mRomVersion;
     * SystemProperties.get without a default gives an empty string for an unset property, which
     * leaves the cache empty so the next call reads again.
     */
    public static String getRomVersion() {
        if(mRomVersion.equals("")){
            mRomVersion = SystemProperties.get("ro.build.version.ota");
        }
        return mRomVersion;
    }

    // The Google signatures
    static final Signature GOOGLE_SIGNATURES[] = {
        new Signature("308204433082032ba003020102020900c2e08746644a308d300d06092a864886"
                + "f70d0101040500307431" 
                + "0b3009060355040613025553311330110603550408130a43616c69666f726e696131" 
                + "1630140603550407130d4d6f756e7461696e205669657731143012060355040a130b" 
                + "476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06" 
                + "035504031307416e64726f6964301e170d3038303832313233313333345a170d3336" 
                + "303130373233313333345a3074310b30090603550406130255533113301106035504" 
                + "08130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e2056" 
                + "69657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b" 
                + "1307416e64726f69643110300e06035504031307416e64726f6964308201203" 
                + "00d06092a864886f70d01010105000382010d00308201080282" 
                + "010100ab562e00d83ba208ae0a966f124e29da11f2ab56d08f" 
                + "58e2cca91303e9b754d372f640a71b1dcb130967624e4656a7776a92193d" 
                + "b2e5bfb724a91e77188b0e6a47a43b33d9609b77183145ccdf7b2e586674" 
                + "c9e1565b1f4c6a5955bff251a63dabf9c55c27222252e875e4f8154a645f" 
                + "897168c0b1bfc612eabf785769bb34aa7984dc7e2ea2764cae8307d8c171" 
                + "54d7ee5f64a51a44a602c249054157dc02cd5f5c0e55fbef8519fbe327f0b" 
                + "1511692c5a06f19d18385f5c4dbc2d6b93f68cc2979c70e18ab93866b3bd5" 
                + "db8999552a0e3b4c99df58fb918bedc182ba35e003c1b4b10dd244a8ee24" 
                + "fffd333872ab5221985edab0fc0d0b145b6aa192858e79020103a381d930" 
                + "81d6301d0603551d0e04160414c77d8cc2211756259a7fd382df6be398e4d" 
                + "786a53081a60603551d2304819e30819b8014c77d8cc2211756259a7fd382" 
                + "df6be398e4d786a5a178a4763074310b3009060355040613025553311330" 
                + "110603550408130a43616c69666f726e6961311630140603550407130d4d" 
                + "6f756e7461696e205669657731143012060355040a130b476f6f676c6520" 
                + "496e632e3110300e060355040b1307416e64726f69643110300e06035504" 
                + "031307416e64726f6964820900c2e08746644a308d300c0603551d130405" 
                + "30030101ff300d06092a864886f70d0101040500038201010" 
                + "06dd252ceef85302c360aaace939bcff2cca904bb5d7a16" 
                + "61f8ae46b2994204d0ff4a68c7ed1a531ec4595a623ce60763b167297a7ae3" 
                + "5712c407f208f0cb109429124d7b106219c084ca3eb3f9ad5fb871ef92269a" 
                + "8be28bf16d44c8d9a08e6cb2f005bb3fe2cb96447e868e731076ad45b33f600" 
                + "9ea19c161e62641aa99271dfd5228c5c587875ddb7f452758d661f6cc0cccb" 
                + "7352e424cc4365c523532f7325137593c4ae341f4db41edda0d0b1071a7c440f" 
                + "0fe9ea01cb627ca674369d084bd2fd911ff06cdbf2cfa10dc0f893ae35762919" 
                + "048c7efc64c7144178342f70581c9de573af55b390dd7fdb9418631895d5f759" 
                + "f30112687ff621410c069308a")
    };

    // The accepted signature sets
    static final Signature[][] TRUSTED_SIGNATURES = {
            GOOGLE_SIGNATURES,
    };

    /**
     * Returns true as soon as one entry of TRUSTED_SIGNATURES equals the given signatures as a
     * set; with the single entry present, a package passes only when its set matches that stored
     * set exactly, so one extra signature makes it fail.
     */
    public static boolean isTrustedSystemSignature(Signature[] signatures) { 
        for (int i = 0; i < TRUSTED_SIGNATURES.length; i++) {
            Signature[] trusted = TRUSTED_SIGNATURES[i];
            if (compareSignatures(trusted, signatures) == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
        }
        return false;
    }

    static int compareSignatures(Signature[] s1, Signature[] s2) {
        // Null handling comes first: both null gives NEITHER_SIGNED, only the first null gives
        // FIRST_NOT_SIGNED, only the second null gives SECOND_NOT_SIGNED.
        if (s1 == null) {
            return s2 == null ? PackageManager.SIGNATURE_NEITHER_SIGNED : PackageManager.SIGNATURE_FIRST_NOT_SIGNED;
        }
        if (s2 == null) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }

        // Sets drop order and duplicates, so [A, A, B] and [B, A] give MATCH while [A] and [A, B]
        // give NO_MATCH; two empty non-null arrays also match.
        HashSet<Signature> set1 = new HashSet<Signature>();
        for (Signature sig : s1) {
            set1.add(sig);
        }
        HashSet<Signature> set2 = new HashSet<Signature>();
        for (Signature sig : s2) {
            set2.add(sig);
        }
        // Both signature sets must be equal.
        if (set1.equals(set2)) {
            return PackageManager.SIGNATURE_MATCH;
        }
        return PackageManager.SIGNATURE_NO_MATCH;
    }

    /**
     * True if any of ro.remount.time, persist.sys.adbroot or ro.remount.runtime is exactly "1";
     * unset properties default to "0" and count as false, as does any other value such as "true".
     */
    public static boolean isRooted() {
        String remountTime = SystemProperties.get("ro.remount.time", "0");
        String adbroot = SystemProperties.get("persist.sys.adbroot", "0");
        String remountRuntime = SystemProperties.get("ro.remount.runtime", "0");
        if(remountTime.equals("1") || adbroot.equals("1") || remountRuntime.equals("1")) {
            return true;
        }

        return false;
    }

    /**
     * Returns only the first line of the file, without its line terminator: an empty string when
     * opening or reading throws, and null for an empty file, since readLine returns null at end of
     * stream.
     */
    public static String readStringByLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        String tempString = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            // read the first line of the file
            tempString = reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "readFileByLines io exception:" + e.getMessage());
        } finally {
            // The reader is closed in finally whether or not reading failed; a null reader means
            // the open itself failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    Log.e(TAG, "readFileByLines io close exception :" + e1.getMessage());
                }
            }
        }
        return tempString;
    }

    /**
     * Parses the first line as a decimal int, returning 0 when it is null, empty or not a number;
     * Integer.valueOf does not trim, so "42" gives 42 but " 42" gives 0.
     */
    public static int readIntByLines(String fileName) {
        int result = 0;
        String tempString = readStringByLines(fileName);
        if (tempString != null && !"".equals(tempString)) {
            try {
                result = Integer.valueOf(tempString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "readFileByLines NumberFormatException:" + e.getMessage());
            }
       }
       return result;
    }

    /**
     * True when a file or directory exists at that path, as File.exists reports.
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }
}
