/*
 * Gathers framework, app, install, reboot, game-mode and USB-port events into string maps and
 * passes each map, with an app id, to a background HandlerThread that forwards it to an OSTracker.
 * The public record and preserve methods check their input, fill a map (package versions,
 * foreground flag, identifiers, system properties) and call submit. submit adds the root and
 * filesystem fields and posts a MSG_SUBMIT message, and handleMessage builds an OSTracker for that
 * app id and calls onEvent. System-server errors also create marker files under /data/mdm and bump
 * counters on the diagnose service. The constructor starts the handler thread before any submit
 * can run, and getInstance shares one instance.
 */
package net.ixlalor.odm.insight;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.DropBoxManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.OPDiagnoseManager;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.OpFeatures;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixlalor.odm.common.Util;
import net.ixlalor.odm.insight.tracker.OSTracker;

public class FrameworkEventCollector {

    private static final String TAG = "FrameworkEventCollector";
    private static final String APP_ID = "appId";

    /**
     * Each of these ids is stored in the message Bundle under APP_ID by submit and selects the
     * OSTracker that receives the event.
     */
    private static final String THE_THIRD_PARTY_ABNORMAL_EVENTS_APPID = "THIRD_PARTY_EVENTS_APP_ID_PLACEHOLDER";
    private static final String THE_SYSTEM_ABNORMAL_EVENTS_APPID = "SYSTEM_EVENTS_APP_ID_PLACEHOLDER";
    private static final String RECORD_INSTALL_UNINSTALL_APPID = "INSTALL_UNINSTALL_APP_ID_PLACEHOLDER";

    private static final String GAMEMODE_APPID = "GAMEMODE_APP_ID_PLACEHOLDER";
    private static final String REBOOT_REASON_APPID = "REBOOT_REASON_APP_ID_PLACEHOLDER";

    private static final String USB_CONTAMINANT_APPID = "USB_CONTAMINANT_APP_ID_PLACEHOLDER";

    /**
     * Holds the instance made by the first getInstance call, so its Context and handler thread are
     * reused by every later call.
     */
    private static FrameworkEventCollector mCollector;
    private Context mContext;
    /**
     * Static cache filled by getTelephonyManager from whichever Context first reaches it.
     */
    private static TelephonyManager mTelephonyManager;

    private OSTracker mOSTracker;
    private OPDiagnoseManager mDiagnoseManager;
    private ArrayList<String> mSystemAppList;

    //Framework tag
    private static final String[] TAG_VALUES = {"system_server_crash", "system_server_anr",
        "system_server_watchdog", "SYSTEM_RESTART", "system_server_native_crash"};

    /**
     * Gate for recordSystemError: tags outside this set are ignored there entirely.
     */
    private final HashSet<String> mNeedRecordLogTagSet = new HashSet<>(Arrays.asList(TAG_VALUES));

    //third party tag

    private static final String THE_THIRD_PARTY_ABNORMAL_EVENTS[] = {
        "crash", "anr"
    };
    private final HashSet<String> mTheThirdPartyAbnormalEvents = new HashSet<>(Arrays.asList(THE_THIRD_PARTY_ABNORMAL_EVENTS));

    //system tag
    private static final String THE_SYSTEM_ABNORMAL_EVENTS[] = {
        "system_server_watchdog",
        "system_server_crash",
        "kernel_panic",
        "system_server_anr",
        "system_app_crash",
        "system_app_anr",
        "SYSTEM_RESTART",
        "system_server_native_crash",
    };

    /**
     * Checked only after the per-tag branches in recordSystemError, so in practice only
     * SYSTEM_RESTART reaches the submit guarded by this set.
     */
    private final HashSet<String> mTheSystemAbnormalEvents = new HashSet<>(Arrays.asList(THE_SYSTEM_ABNORMAL_EVENTS));

    //App tag
    private final HashSet<String> mAppAbnormalEvents = new HashSet<>(Arrays.asList(
                new String[] {"system_app_anr", "system_app_crash", "system_app_native_crash",
                "data_app_crash", "data_app_native_crash", "data_app_anr"
            }));
    /**
     * The only message type handleMessage acts on; any other what value is dropped.
     */
    public static final int MSG_SUBMIT = 1;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Sysfs files read by preserveUsbContaminantData; connecter_temp1 is preferred over
     * connecter_temp when it exists.
     */
    private static final String USB_CONNECTER_TEMP = "/sys/class/power_supply/battery/connecter_temp";
    private static final String USB_CONNECTER_TEMP1 = "/sys/class/power_supply/battery/connecter_temp1";
    private static final String USB_CONNECTER_TEMP2 = "/sys/class/power_supply/battery/connecter_temp2";
    private static final String TEMP_PATH = "/sys/class/power_supply/battery/temp";
    private static final String ELEC_PATH = "/sys/class/power_supply/battery/current_now";


    //store current pkgName;
    private String mCurrentPackageName;


    /**
     * initHandler runs first so mHandler is non-null before any method can call submit.
     */
    public FrameworkEventCollector(Context context) {
        mContext = context;
        initHandler();
        mDiagnoseManager = (OPDiagnoseManager) context.getSystemService("opdiagnose");
    }

    /**
     * Synchronized so two threads cannot each create an instance and start two handler threads; a
     * later call's context is ignored once the instance exists.
     */
    public static synchronized FrameworkEventCollector getInstance(Context context) {
        if (mCollector == null) {
            mCollector = new FrameworkEventCollector(context);
        }
        return mCollector;
    }

    /**
     * Records the installation of each application.
     *
     */
    public void recordInstallInfo(String ts, String pn, String pvc, boolean iug, String src) {
        // A null in any of ts, pn, pvc or src logs an error and returns without submitting, so a
        // partial install record is never sent.
        if (ts == null) {
            Log.e(TAG,"recordInstallInfo: install time is null");
            return;
        }
        if (pn == null) {
            Log.e(TAG,"recordInstallInfo: install packagename is null");
            return;
        }
        if (pvc == null) {
            Log.e(TAG,"recordInstallInfo: package version is null");
            return;
        }

        if (src == null) {
            Log.e(TAG,"recordInstallInfo: package installer is null");
            return;
        }

        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("ts", ts);
            data.put("pn", pn);
            data.put("pvc", pvc);
            // String.valueOf gives "true" or "false" for the upgrade flag.
            data.put("iug", String.valueOf(iug));
            data.put("src", src);
            // Only when this feature check passes are ch1 (the slot 0 IMEI) and chs (all slots,
            // comma-joined) added.
            if (OpFeatures.isSupport(new int[]{0})) {
                data.put("ch1", getIMEI1(mContext));
                data.put("chs", getIMEI(mContext));
            }
            submit("install", data, RECORD_INSTALL_UNINSTALL_APPID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Records the uninstallation of each application.
     *
     */
    public void recordUninstallInfo(String ts, String pn, String pvc) {
        // Same null checks as recordInstallInfo but without an installer argument; the event is
        // sent as "uninstall" under the same app id.
        if (ts == null) {
            Log.e(TAG,"recordInstallInfo: install time is null");
            return;
        }
        if (pn == null) {
            Log.e(TAG,"recordInstallInfo: install packagename is null");
            return;
        }
        if (pvc == null) {
            Log.e(TAG,"recordInstallInfo: package version is null");
            return;
        }

        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("ts", ts);
            data.put("pn", pn);
            data.put("pvc", pvc);
            if (OpFeatures.isSupport(new int[]{0})) {
                data.put("ch1", getIMEI1(mContext));
                data.put("chs", getIMEI(mContext));
            }
            submit("uninstall", data, RECORD_INSTALL_UNINSTALL_APPID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * After a system error occurs, add error messages to the log.
     *
     */
    public void recordSystemError(String tag) {
        // Non-restart tags stamp persist.vendor.lastboot with the current time; SYSTEM_RESTART
        // compares against that stamp to drop restarts that follow a recorded error too closely.
        if (mNeedRecordLogTagSet.contains(tag)) {
            long currentTime = System.currentTimeMillis();
            if (!"SYSTEM_RESTART".equals(tag)) {
                Log.d(TAG, "tag = " + tag + " boot time = " + currentTime);
                SystemProperties.set("persist.vendor.lastboot", Long.toString(currentTime));
            } else {
                // A missing property reads as 0, making duration the whole epoch time, so the
                // restart is always recorded in that case.
                long lastKnownBootTime = SystemProperties.getLong("persist.vendor.lastboot", 0);
                long duration = currentTime - lastKnownBootTime;
                Log.d(TAG, "lastKnownBootTime = " + lastKnownBootTime);
                Log.d(TAG, "duration = " + duration);
                // The window is 300000 ms. Example: stamp 1000000 and now 1200000 give 200000, so
                // the method returns with no dropbox entry, no restamp and no counter; now 1400000
                // gives 400000 and the restart is recorded.
                if (duration <= 5*60*1000) {
                    return;
                }
                // record the framework reboot to dropbox
                DropBoxManager db = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
                db.addText("FRAMEWORK_REBOOT", "");
                // Restamping here keeps a burst of SYSTEM_RESTART calls within five minutes of
                // this one from being recorded again.
                SystemProperties.set("persist.vendor.lastboot", Long.toString(currentTime));
            }
            // Watchdog and the three server-crash tags write a marker file and a counter, then
            // return before the submit below.
            if ("system_server_watchdog".equals(tag)) {
                recordSystemServerErrorEvent(tag);
                recordDiagnoseEvent(OPDiagnoseManager.ISSUE_BLOCK_SYSTEM_SERVER);
                return;
            } else if ("system_server_crash".equals(tag)
                    || "system_server_native_crash".equals(tag)
                    || "system_server_anr".equals(tag)) {
                recordSystemServerErrorEvent(tag);
                recordDiagnoseEvent(OPDiagnoseManager.ISSUE_CRASH_SYSTEM_SERVER);
                return;
            } else {
                //SYSTEM_RESTART
                recordDiagnoseEvent(OPDiagnoseManager.ISSUE_CRASH_SYSTEM_SERVER);

            }

            HashMap<String, String> data = new HashMap<>();

            if (mTheSystemAbnormalEvents.contains(tag)) {
                submit(tag, data, THE_SYSTEM_ABNORMAL_EVENTS_APPID);
            }
        }
    }

    /**
     * The whole buffer must match: it has to start with "Process: ", and because .* is greedy
     * under DOTALL the capture runs to the last "\nPID: ". Example: "Process: com.a\nPID: 12\n..."
     * yields "com.a".
     */
    private String findPackageName(byte[] data) {
        Pattern packageNamePattern = Pattern.compile("Process: (.*)\nPID: .*", Pattern.DOTALL);
        // Decodes with the platform default charset.
        String content = new String(data, 0, data.length);
        Matcher matcher = packageNamePattern.matcher(content);
        if (matcher != null && matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * When ro.runtime.firstboot is 0, the three boot-reason properties are read, each defaulting
     * to "NULL"; otherwise all three fields are the literal "framework".
     */
    public void recordRebootReason() {
        String bootReason = null;
        String bootReasonSys = null;
        String bootcmdlineSys = null;
        if (SystemProperties.getLong("ro.runtime.firstboot", 0) == 0) {
            bootReason = SystemProperties.get("ro.boot.bootreason", "NULL");
            bootReasonSys = SystemProperties.get("sys.boot.reason", "NULL");
            bootcmdlineSys = SystemProperties.get("sys.reboot.cmdline", "NULL");
        } else {
            bootReason = "framework";
            bootReasonSys = "framework";
            bootcmdlineSys = "framework";
        }

        Log.d(TAG, "recordRebootReason: "+ bootReason + " sysRebootReason: " + bootReasonSys +
            " bootcmdlineSys: " + bootcmdlineSys);
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("reason", bootReason);
            data.put("reasonSys", bootReasonSys);
            data.put("reasoncmdSys", bootcmdlineSys);
            submit("reboot_reason", data, REBOOT_REASON_APPID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Wraps a caller-built string under the single key "data" and submits it with the caller's
     * event name and app id.
     */
    public void preserveData(String data, String appid, String eventName) {
        try {
            HashMap<String, String> info = new HashMap<>();
            info.put("data", data);
            submit(eventName, info, appid);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns "true" or "false" from the last "Foreground: Yes|No" line, or null when no such line
     * exists; the null is stored as the fg value.
     */
    private String isForeground(byte[] data) {
        Pattern foregrondPattern = Pattern.compile(".*Foreground: (Yes|No)\n.*",Pattern.DOTALL);
        String content = new String(data, 0, data.length);
        Matcher matcher = foregrondPattern.matcher(content);
        if (matcher != null && matcher.matches() && matcher.group(1) != null) {
            return String.valueOf(matcher.group(1).equals("Yes"));
        }
        return null;
    }

    /**
     * Leaves an empty file named after the tag in /data/mdm; an existing file is kept unchanged,
     * and a failed create is only logged.
     */
    private void recordSystemServerErrorEvent(String tag) {
        File errorFile = new File("/data/mdm/" + tag);
        try {
            if (!errorFile.exists()) {
                errorFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Adds one to the diagnose service's count for the given issue; if the service lookup returned
     * null, the event is only logged.
     */
    private void recordDiagnoseEvent(int event) {
        if (mDiagnoseManager != null) {
            mDiagnoseManager.addIssueCount(event, 1);
        } else {
            Log.e(TAG, "mDiagnoseManager is null");
        }
    }

    /**
     * Returns the tag actually submitted, which may be rewritten from data_app to system_app, or
     * null when the tag is not accepted, the buffer is null or no package name parses.
     */
    public String recordAppIssue(String tag, byte[] buffer) {
        if (tag != null && mAppAbnormalEvents.contains(tag)) {
            if (buffer == null) {
                Log.e(TAG, "recordAppIssue buffer is null");
                return null;
            }
            String packageName = findPackageName(buffer);
            if (packageName == null) {
                Log.e(TAG, "recordAppIssue packageName is null");
                return null;
            }

            Log.d(TAG, "recordAppIssue PN: " + packageName);
            HashMap<String, String> data = new HashMap<>();
            data.put("pn", packageName);
            // Version lookups return "" when the package is not found, so the issue is still
            // submitted.
            data.put("pvn", getVersionName(packageName));
            data.put("pvc", getVersionCode(packageName));
            data.put("fg", isForeground(buffer));
            //handle issue for inhouse part in /system/reserve partition
            if (tag.contains("data_app") && isInhouseApp(packageName)) {
                tag = replaceDataTag(tag);
                Log.d(TAG, "found /system/reserve app issue: " + packageName);
            }
            try {
                // Only system crashes increment the diagnose counter; system ANRs are submitted
                // without it.
                if (tag.contains("system_app_crash") || tag.contains("system_app_native_crash")) {
                    recordDiagnoseEvent(OPDiagnoseManager.ISSUE_CRASH_APP);
                    submit(tag, data, THE_SYSTEM_ABNORMAL_EVENTS_APPID);
                    return tag;
                } else if (tag.contains("system_app_anr")) {
                    submit(tag, data, THE_SYSTEM_ABNORMAL_EVENTS_APPID);
                    return tag;
                } else if (tag.contains("data_app_crash") || tag.contains("data_app_native_crash")) {
                    // Third-party issues are sent under the generic event names "crash" and "anr",
                    // with the real tag kept only in the return value.
                    submit("crash", data, THE_THIRD_PARTY_ABNORMAL_EVENTS_APPID);
                    return tag;
                } else if (tag.contains("data_app_anr")) {
                    submit("anr", data, THE_THIRD_PARTY_ABNORMAL_EVENTS_APPID);
                    return tag;
                } else {
                    Log.d(TAG, "recordAppIssue TAG: " + tag);
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // Reached only when submit throws; the tag is still returned as if it had been
            // recorded.
            return tag;
        }
        return null;
    }

    /**
     * The substring test runs before the PackageManager lookup, so most packages skip the lookup;
     * a missing package throws and the method returns false.
     */
    private boolean isInhouseApp(String packageName) {
        try {
            if (!packageName.contains("oneplus")) {
                return false;
            }
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            if (app != null && app.sourceDir != null && app.sourceDir.startsWith("/system/reserve")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Only a leading data_app prefix is accepted, and every occurrence of data_app in the tag is
     * then replaced.
     */
    private String replaceDataTag(String tag) {
        if (tag != null && tag.startsWith("data_app")) {
            return tag.replace("data_app", "system_app");
        } else {
            Log.e(TAG, "issue tag = " + tag + ", can't replace");
            return tag;
        }
    }

    public void recordAddApptoAutoGameModeList(String packageName, int mode) {
        if (packageName == null) {
            Log.e(TAG,"recordAddApptoAutoGameModeList: packagename is null");
            return;
        }

        String isEnable;
        // Mode 0 is sent as type "1" and every other mode as "0".
        if (mode == 0) {
            isEnable = "1";
        } else {
            isEnable = "0";
        }

        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("pn", packageName);
            data.put("type", isEnable);

            submit("gmode_list", data, GAMEMODE_APPID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Runs on the caller's thread and only builds and posts the message; the tracker work happens
     * later on the handler thread, in posting order.
     */
    private void submit(String event, HashMap<String, String> data, String appId) {
        Message msg = mHandler.obtainMessage(MSG_SUBMIT);
        msg.obj = event;
        if (data != null) {
            // Compared by reference, so the game-mode event sent with GAMEMODE_APPID carries no ro
            // or fs fields.
            if(appId != GAMEMODE_APPID) {
                // Mutates the caller's map before it is put into the Bundle.
                data.put("ro", String.valueOf(Util.isRooted()));
                data.put("fs", SystemProperties.get("vold.datafs.type","0"));
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("hashmap", data);
            bundle.putString(APP_ID, appId);
            msg.setData(bundle);
        }
        // With a null map no Bundle is attached, and handleMessage then skips the event.
        mHandler.sendMessage(msg);
    }

    private void initHandler() {
        mHandlerThread = new HandlerThread("FrameworkEventCollector");
        mHandlerThread.start();
        // Messages run one at a time on the single thread started above, so tracker calls never
        // overlap.
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                HashMap<String, String> data = null;
                String event = (String) msg.obj;

                // peekData does not create an empty Bundle, so a message without data is seen as
                // having none.
                Bundle bundle = msg.peekData();
                if (bundle != null) {
                    data = (HashMap<String, String>) bundle.getSerializable("hashmap");
                }
                switch (msg.what) {
                    case MSG_SUBMIT:
                        if (bundle != null) {
                            // A new OSTracker is built for every message, keyed by that message's
                            // app id; the field keeps only the latest one.
                            String appId = bundle.getString(APP_ID, "");
                            mOSTracker = new OSTracker(mContext, appId);

                            mOSTracker.onEvent(event, data);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /*
     * get the install app version name
     */
    private String getVersionName(String packageName) {
        // Returns "" when the PackageManager or PackageInfo is null or the package is not found,
        // and otherwise the package's versionName.
        String version = "";
        PackageManager packageManager = mContext.getPackageManager();
        if (null == packageManager) {
            Log.e(TAG, "PackageManager is null");
            return "";
        }

        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            if (null == info) {
                Log.e(TAG, "PackageInfo is null");
                return "";
            }
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return version;
    }

    /*
     * get the install app version code
     */
    private String getVersionCode(String packageName) {
        String version = "";
        PackageManager packageManager = mContext.getPackageManager();
        if (null == packageManager) {
            Log.e(TAG, "PackageManager is null");
            return "";
        }
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            if (null == info) {
                Log.e(TAG, "PackageInfo is null");
                return "";
            }

            // The int version code is turned into text, e.g. 42 becomes "42"; a missing package
            // gives "".
            version = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return version;
    }

    /**
     * Joins the IMEI of each slot with commas, e.g. two slots give "a,b". If one read throws, the
     * slots read so far are returned.
     */
    private String getIMEI(Context context) {
        TelephonyManager mngr = getTelephonyManager(context);
        String imeis = "";
        int simCount = mngr.getSimCount();
        try {
            for (int i = 0; i < simCount; i++) {
                imeis += mngr.getImei(i);
                if ((i+1) < simCount) {
                    imeis += ",";
                }
            }
        } catch (SecurityException se) {
            Log.e(TAG, se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return imeis;
    }

    /**
     * Reads only slot 0 and returns "" if the read throws.
     */
    private String getIMEI1(Context context) {
        TelephonyManager mngr = getTelephonyManager(context);
        String imei = "";
        int sim1 = 0;
        try {
            imei = mngr.getImei(sim1);
        } catch (SecurityException se) {
            Log.e(TAG, se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return imei;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (null == mTelephonyManager) {
            mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }
    public void preserveUsbContaminantData(Context context) {
        try {
            String portTemp = "";
            String portTemp2 = "";

            // PortTemp comes from connecter_temp1 when that file exists, otherwise from
            // connecter_temp; PortTemp2 stays "" unless connecter_temp2 exists.
            if (Util.isFileExist(USB_CONNECTER_TEMP1)) {
                portTemp = Util.readStringByLines(USB_CONNECTER_TEMP1);
            } else {
                portTemp = Util.readStringByLines(USB_CONNECTER_TEMP);
            }

            if (Util.isFileExist(USB_CONNECTER_TEMP2)) {
                portTemp2 = Util.readStringByLines(USB_CONNECTER_TEMP2);
            }
            // Raw readings are scaled: temp 325 becomes "32.5" by dividing by 10.0, and
            // current_now 1500000 becomes "1500" by integer division by 1000.
            String batteryTemp = (Util.readIntByLines(TEMP_PATH) / 10.0) + "";
            String batteryCurrent = (Util.readIntByLines(ELEC_PATH) / 1000) + "";
            //0 screen on, 1 screen off
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            String panelStatus = isScreenOn? "0":"1";

            HashMap<String, String> data = new HashMap<>();
            data.put("PortTemp", portTemp);
            data.put("PortTemp2", portTemp2);
            data.put("BatteryTemp", batteryTemp);
            data.put("BatteryCurrent", batteryCurrent);
            data.put("PanelStatus", panelStatus);
            // Any read or service failure above is caught below, so no partial record is
            // submitted.
            submit("Contaminant.Detect", data, USB_CONTAMINANT_APPID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs "dumpsys cpuinfo" through the shell, with stderr merged into stdout, and turns a few of
     * its lines into one summary string; on error it returns whatever was built so far.
     */
    private String getCpuInfoTop5(){
        String retStr = "";
        Process pSh = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        int i = 0;

        try{
            long startTime = System.currentTimeMillis();
            pSh = new ProcessBuilder().command("/system/bin/sh" , "-c" , "dumpsys cpuinfo").redirectErrorStream(true).start();
            is = pSh.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String tmp = "";
            String ratio = "";
            String processname = "";
            String ratioDetail = "";

            while ((tmp = br.readLine()) != null) {
                // The 30 s limit is checked only when a line arrives, so a blocked readLine is not
                // cut short.
                if ((System.currentTimeMillis() - startTime) > 30*1000) {
                    Log.e(TAG, "Over " + "GRAB_LOG_MAX_TIME");
                    break;
                }
                if (i > 1 && tmp != null) {
                    // A line like "12% 345/name: 8% user" gives ratio "12%", processname "name"
                    // and detail "8% user". A line with no "/" keeps the previous line's values.
                    String[] tmpArr = tmp.split("/");
                    if (tmpArr != null && tmpArr.length > 1) {
                        String[] tmpArr1 = tmpArr[0].split("%");
                        if (tmpArr1 != null && tmpArr1.length > 0) {
                            ratio = tmpArr1[0] + "%";
                        }
                        String[] tmpArr2 = tmpArr[1].split(": ");
                        if (tmpArr2 != null && tmpArr2.length > 1) {
                            processname = tmpArr2[0];
                            ratioDetail = tmpArr2[1];
                        }
                    }
                    retStr += "cpuinfo" + (i - 1) + ": " + "ratio:" + ratio + " " + "processname:" + processname + " " + "radioDetail:" + ratioDetail + " ";
                }
                if (i > 5) {
                    break;
                }
                i++;
            }
            // Closes the process streams and reader only on the normal path; an exception leaves
            // them to the garbage collector.
            pSh.getOutputStream().close();
            pSh.getInputStream().close();
            pSh.getErrorStream().close();
            br.close();
        } catch (Exception e) {
            Log.e(TAG, "getCpuInfoTop5 Exception=" + e.getMessage());
        }
        return retStr;
    }
}
