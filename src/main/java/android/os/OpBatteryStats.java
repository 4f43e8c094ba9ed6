/*
 * Collects extra battery diagnostics for the battery stats service: power and clock counters are
 * copied from kernel files into dumps, and the newest daily battery record is written as text or
 * as protobuf. reportDailyProto writes that record to a file, reads it back, hex-encodes it and
 * hands it to the device manager injector. Several helpers track network type and screen
 * brightness inside the step-mode bit fields and return updated values for the caller to store.
 * initInstance must run first because it sets the stats object, the shared static context and the
 * platform flags that every later call reads.
 */
package android.os;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Slog;
import android.util.proto.ProtoOutputStream;
import android.view.Display;

import com.android.server.power.stats.BatteryStatsImpl;
import com.android.internal.util.MemInfoReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import net.ixlalor.odm.OpDeviceManagerInjector;

/**
 * {@hide}
 */
public class OpBatteryStats implements IOpBatteryStats {
    /**
     * Gates the extra debug logging; most branches only log when it is set.
     */
    private static final boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;
    private static final String TAG = "OpBatteryStats";
    private BatteryStatsImpl mBatteryStatsImpl;

    private static final String PROP_DISABLE_SCRUBPII = "persist.sys.disable_scrubpii";
    /**
     * Read once when the class loads, so changing the property takes effect only after a restart.
     */
    private static final boolean DISABLE_SCRUBPII = SystemProperties.getBoolean(PROP_DISABLE_SCRUBPII, false);

    private static final String FAKE_NETWORK_TYPE_NR_TO = "persist.sys.fake_nr_to";
    /**
     * Data-connection type value treated as the NR network in the step-mode helpers, taken from a
     * system property with 20 as the default.
     */
    private static final int MY_LOCAL_NETWORK_TYPE_NR = SystemProperties.getInt(FAKE_NETWORK_TYPE_NR_TO, 20);

    private static final String PROP_PROTO_DEBUG_ON = "persist.sys.proto_debug";
    /**
     * When set, reportDailyProto logs the full hex payload.
     */
    private static final boolean DEBUG_PROTO = SystemProperties.getBoolean(PROP_PROTO_DEBUG_ON, false);

    public static final String MDM_APPID = "YOUR_MDM_APP_ID";
    /**
     * Flag bits for dumpLatestDailyInfo; getFlag returns both of them together.
     */
    public static final int DUMP_LAST_DAILY_PLAIN = 1 << 8;
    public static final int DUMP_LAST_DAILY_PROTO = 1 << 7;
    private static final String PROTO_EVENT = "dailyproto";
    // -------- MDM --------
    private static final String MDM_DAILY_PROTO = "proto";
    /**
     * Extra key/value data sent with every daily proto event; initInstance adds the app id.
     */
    private HashMap<String, String> mMdmExtraData = new HashMap<String, String>();
    /**
     * Static, so all instances share the context from the most recent initInstance call.
     */
    private static Context sContext = null;


    /**
     * Must run before the dump, report and settings helpers, which read mBatteryStatsImpl and
     * sContext without checking them.
     */
    @Override
    public void initInstance(BatteryStatsImpl batteryStatsImpl, Context context) {
        mBatteryStatsImpl = batteryStatsImpl;
        final String board_platform = SystemProperties.get("ro.board.platform");
        // Three listed board platforms use the older debugfs paths, and every other platform uses
        // the newer sysfs and proc nodes.
        mIsNewPlatform = !("msm8996".equals(board_platform) || "msm8998".equals(board_platform) || "bengal".equals(board_platform));
        // Only one board platform also reads the modem master stats node, which needs the refresh
        // step in triggerRpmUpdate.
        mIsQmiServiceSupported = "kona".equals(board_platform);
        Slog.d(TAG, "MY_LOCAL_NETWORK_TYPE_NR: " + MY_LOCAL_NETWORK_TYPE_NR);
        sContext = context;
        mMdmExtraData.put("appid", MDM_APPID);
    }

    private static final String RPM_FILE = "/d/rpm_stats";
    private static final String RPM_NEW_PLATFORM_FILE = "/sys/power/rpmh/stats";
    private static final String RPM_MASTER_FILE = "/d/rpm_master_stats";
    private static final String RPM_MASTER_NEW_PLATFORM_FILE = "/sys/power/rpmh/master_stats";
    public static final String RPM_MASTER_MODEM_FILE = "/proc/rpmh_modem/sleepinfo";
    private static final String CLK_NEW_PLATFORM_FILE = "/proc/power/clk_enabled_list";
    private static final String CLK_FILE = "/d/clk/enabled_clocks";
    /**
     * Longest time in milliseconds that dumpFileNodeLocked keeps copying one file.
     */
    private long timeout = 5000;
    /**
     * Total RAM in kB; 0 means not read yet.
     */
    private long mTotalRAM = 0;
    private boolean mIsNewPlatform = true;
    private boolean mIsQmiServiceSupported = false;

    /**
     * Sentinel marking a brightness bin that has not been captured.
     */
    private static final int DIRTY_VALUE = -1;
    private int mScreenBrightnessBin = DIRTY_VALUE;
    private int mScreenState = Display.STATE_UNKNOWN;
    /**
     * Holds the bin captured when the screen turned off, or DIRTY_VALUE while the screen is in any
     * other state.
     */
    private int mBinWhenScreenOff = DIRTY_VALUE;

    /**
     * Dumps the RPM and RPM master statistics.
     * @param pw writer to dump into
     * @hide
     */
    @Override
    public void dumpRpmStats(PrintWriter pw) {
        // Read rpm_stats
        pw.println("\n**** RPM_STATS ****\n");
        // The section header and footer are printed even when the file is missing, so each section
        // still appears with an error line inside.
        dumpFileNodeLocked(pw, mIsNewPlatform ? RPM_NEW_PLATFORM_FILE : RPM_FILE);
        pw.println("**** RPM_STATS ****");

        // Read rpm_master_stats
        pw.println("\n**** RPM_MASTER_STATS ****\n");
        // The modem node is dumped only after the refresh service has been started and given 800
        // ms to run.
        if(mIsQmiServiceSupported) {
            triggerRpmUpdate(800);
            dumpFileNodeLocked(pw, RPM_MASTER_MODEM_FILE);
        }
        dumpFileNodeLocked(pw, mIsNewPlatform ? RPM_MASTER_NEW_PLATFORM_FILE : RPM_MASTER_FILE);
        pw.println("**** RPM_MASTER_STATS ****");
    }

    /**
     * Dumps the list of enabled clocks.
     * @param pw writer to dump into
     * @hide
     */
    @Override
    public void dumpClkInfo(PrintWriter pw) {
        pw.println("\n**** CLK_ENABLED_LIST ****\n");
        dumpFileNodeLocked(pw, mIsNewPlatform ? CLK_NEW_PLATFORM_FILE : CLK_FILE);
        pw.println("**** CLK_ENABLED_LIST ****");
    }

    /**
     * Starts qmi_master_stats_service so that the rpm master modem statistics
     * get refreshed, then waits for it.
     * @param sleepMs sleep for milliseconds
     */
    private void triggerRpmUpdate(int sleepMs) {
        // Setting ctl.start asks init to start the named service. The fixed sleep then gives it
        // time to refresh the modem file before that file is read; no completion signal is
        // checked.
        try {
            Slog.d(TAG, "qmi_master_stats_service start, sleepMs:" + sleepMs);
            SystemProperties.set("ctl.start", "qmi_master_stats_service");
            Thread.sleep(sleepMs);
        } catch (RuntimeException e) {
            Slog.d(TAG, "**** RuntimeException, " + e);
        } catch (InterruptedException e) {
            Slog.d(TAG, "**** InterruptedException, " + e);
        }
    }

    /**
     * Copies the file to pw in chunks of up to 1024 bytes and prints each chunk on its own line,
     * so the output can gain line breaks at chunk edges. Errors are printed into the dump itself
     * rather than thrown.
     */
    private void dumpFileNodeLocked(PrintWriter pw, String sourcefile) {
        int length = 0;
        FileInputStream fis = null;
        byte[] buffer = new byte[1024];
        try {
            fis = new FileInputStream(sourcefile);
            long nowELAPSED = SystemClock.elapsedRealtime();
            boolean withinTimeout;
            while (true) {

                if ((length = fis.read(buffer)) != -1) {
                    pw.println(new String(buffer, 0, length));
                }
                else {
                    break;
                }
                // The elapsed time is tested after each chunk is printed, so the copy stops at the
                // first chunk boundary after 5000 ms.
                withinTimeout = (SystemClock.elapsedRealtime() - nowELAPSED) < timeout;
                if (!withinTimeout) {
                    pw.println("**** Exceed read timeout, force exit ***");
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            pw.println("**** File not found, " + e);
        } catch (IOException e) {
            pw.println("**** Failed to read, " + e);
        } finally {
            // The stream is closed on every exit path, including the timeout break.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both daily dump bits set: 1 << 8 | 1 << 7 = 384.
     */
    public int getFlag() {
        return DUMP_LAST_DAILY_PLAIN | DUMP_LAST_DAILY_PROTO;
    }

    /**
     * Returns true when the stats hold a daily item at index 0, the newest one, and false when
     * they hold none. A non-null pw wins: text is printed and proto is ignored. Proto is used only
     * when pw is null, and if both are null nothing is written but the result is still true.
     */
    public boolean dumpLatestDailyInfo(PrintWriter pw, int flags, ProtoOutputStream proto) {
        if (DEBUG_ONEPLUS) Slog.d(TAG, "dumpLastestDailyInfo, flags = " + flags);
        boolean doHaveContent = false;
        // Any other flag combination skips the lookup and returns false.
        if ((flags & DUMP_LAST_DAILY_PLAIN) != 0
                || (flags & DUMP_LAST_DAILY_PROTO) != 0) {
            StringBuilder stringBuilder = new StringBuilder(64);
            int[] outInt = new int[1];
            int curIndex = 0;
            long bToken = 0;
            BatteryStats.DailyItem dit = null;
            // Only the latest daily item is dumped
            if ((dit = mBatteryStatsImpl.getDailyItemLocked(curIndex)) != null) {
                // stringBuilder and outInt are scratch buffers reused by both step summaries
                // below.
                doHaveContent = true;
                curIndex++;

                StringBuilder desc = new StringBuilder();
                desc.append("  Daily from ");
                desc.append(DateFormat.format("yyyy-MM-dd-HH-mm-ss", dit.mStartTime).toString());
                desc.append(" to ");
                desc.append(DateFormat.format("yyyy-MM-dd-HH-mm-ss", dit.mEndTime).toString());

                // Each step summary is printed only when dumpDurationSteps reports that it wrote
                // any steps.
                if (pw != null) {
                    pw.println();
                    pw.print(desc.toString());
                    pw.println(":");
                    if (BatteryStats.dumpDurationSteps(pw, "      ",
                            "    Discharge step durations:", dit.mDischargeSteps, false)) {
                        ((BatteryStats) mBatteryStatsImpl).dumpDailyLevelStepSummary(pw, "        ",
                                "Discharge", dit.mDischargeSteps, stringBuilder, outInt);
                    }
                    if (BatteryStats.dumpDurationSteps(pw, "      ",
                            "    Charge step durations:", dit.mChargeSteps, false)) {
                        ((BatteryStats) mBatteryStatsImpl).dumpDailyLevelStepSummary(pw, "        ",
                                "Charge", dit.mChargeSteps, stringBuilder, outInt);
                    }

                    // RAM and the standby option are appended after the step data in both output
                    // forms.
                    pw.println("Total RAM size: " + getTotalRAM());
                    pw.println("SleepStandby option: " + getSleepStandbyOption());
                } else if (proto != null){
                    // Encoded proto field ids of the daily dump message
                    bToken = proto.start(1146756268033L);
                    proto.write(1138166333441L, desc.toString());
                    proto.write(1112396529666L, dit.mStartTime);
                    proto.write(1112396529667L, dit.mEndTime);
                    BatteryStats.dumpDurationSteps(proto,
                            2246267895812L, dit.mDischargeSteps);
                    BatteryStats.dumpDurationSteps(proto,
                            2246267895813L, dit.mChargeSteps);
                    proto.write(1112396529670L, getTotalRAM());
                    proto.write(1120986464263L, getSleepStandbyOption());
                    // The nested message is closed and the stream flushed before returning, so the
                    // caller can close the file and read it back complete.
                    proto.end(bToken);
                    proto.flush();
                }
            }
        }

        if (doHaveContent) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 when there is no context, no resolver, or no stored value for the setting.
     */
    private int getSleepStandbyOption() {
        int option = -1;
        if (sContext != null) {
            ContentResolver resolver = sContext.getContentResolver();
            if (resolver != null) {
                option = Settings.System.getInt(resolver,
                        "optimal_power_save_mode_enabled", option);
            }
        }
        return option;
    }

    /**
     * Reads meminfo only while the cache is 0, so a read that yields 0 is simply repeated on the
     * next call.
     */
    private long getTotalRAM() {
        if (mTotalRAM == 0) {
            MemInfoReader minfo = new MemInfoReader();
            minfo.readMemInfo();
            mTotalRAM = minfo.getTotalSizeKb();
        }
        return mTotalRAM;
    }

    /**
     * The setting defaults to 1, so reporting stays on unless the value is set to something other
     * than 1.
     */
    private boolean ifDailyProtoEnabled() {
        int val = Settings.System.getInt(sContext.getContentResolver(),
                "daily_batt_proto", 1);
        if (val == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns one byte into two lowercase hex digits, high nibble first.
     */
    private String byteToHex(final byte b) {

        char[] hexChars = new char[2];

        // Masking removes sign extension, so byte -1 becomes 255 and gives "ff" instead of a
        // negative value.
        int v = b & 0xff; //0xff = 255

        hexChars[0] = Character.forDigit(v >> 4 & 0xf, 16);

        hexChars[1] = Character.forDigit(v & 0xf, 16);

        return new String(hexChars);
    }

    /**
     * Output length is twice the input length; an empty array gives "".
     */
    private String encodeHexString(final byte[] byteArray) {
        StringBuffer hexStringBuffer = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {

            hexStringBuffer.append(byteToHex(byteArray[i]));
        }

        return hexStringBuffer.toString();
    }

    private static final String LATEST_DAILY_PROTO_FILE =
            "/data/system/latest_daily_proto.bin";
    /**
     * Two phases: write the proto to a file and close it, then read the whole file back and send
     * its bytes as a hex string. Reading starts only after the write stream is closed, so the
     * bytes read are complete.
     */
    public void reportDailyProto() {
        if (DEBUG_ONEPLUS) Slog.d(TAG, "reportDailyProto");

        // A disabled setting returns before the file is touched, so the previous file stays as it
        // was.
        if (!ifDailyProtoEnabled()) {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "oops, this proto reporting feature is off, just return...");
            }
            return;
        }

        FileOutputStream protOut = null;
        boolean hasContent = false;
        try {
            // FileOutputStream truncates any earlier content, so the file holds only this run's
            // record.
            File protoFile = new File(LATEST_DAILY_PROTO_FILE);
            protOut = new FileOutputStream(protoFile);
            final ProtoOutputStream proto = new ProtoOutputStream(protOut.getFD());
            // If opening the file or getFD() fails, hasContent stays false and nothing is sent to
            // MDM.
            hasContent = dumpLatestDailyInfo(null/*pw*/, DUMP_LAST_DAILY_PROTO, proto);
        } catch (FileNotFoundException ex) {
            Slog.w(TAG, "reportDailyProto FileNotFoundException, error = ", ex);
            ex.printStackTrace();
        } catch (IOException ex) {
            Slog.w(TAG, "reportDailyProto IOException, error = ", ex);
            ex.printStackTrace();
        } finally {
            try {
                if (protOut != null) {
                    protOut.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (DEBUG_ONEPLUS) Slog.d(TAG, "hasContent = " + hasContent);
        // An empty stats history also leaves hasContent false, so nothing is read back or sent.
        if (hasContent) {
            InputStream is = null;
            ByteArrayOutputStream baos  = null;
            try {
                is = new FileInputStream(LATEST_DAILY_PROTO_FILE);
                // Reads in 512-byte chunks into memory until end of file, so the whole proto ends
                // up in one array.
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                int length = 0;
                while ((length = is.read(buffer)) != -1) {
                    if (DEBUG_ONEPLUS) Slog.w(TAG, "read in length:" + length);
                    baos.write(buffer, 0, length);
                }

                byte[] bytes = baos.toByteArray();
                if (DEBUG_ONEPLUS) Slog.w(TAG, "bytes.length = " + bytes.length);
                // Hex encoding turns the binary proto into a string that fits the String-valued
                // event map.
                final String hexString = encodeHexString(bytes);
                if (DEBUG_PROTO) Slog.w(TAG, "hexString = " + hexString);

                // Preserve data to MDM
                OpDeviceManagerInjector opDeviceManagerInjector = null;
                // If the injector is unavailable, the data is only logged and dropped; the file
                // remains on disk.
                opDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
                if (opDeviceManagerInjector != null) {
                    HashMap<String, String> eventData = new HashMap<String, String>();
                    eventData.put(MDM_DAILY_PROTO, hexString);
                    opDeviceManagerInjector.preserveOsData(sContext, PROTO_EVENT,
                            eventData, mMdmExtraData);
                    if (DEBUG_ONEPLUS) Slog.w(TAG, "insert into MDM...");
                } else {
                    Slog.w(TAG, "opDeviceManagerInjector is still null");
                }

            } catch (FileNotFoundException ex) {
                Slog.w(TAG, "reportDailyProto FileNotFoundException, error = ", ex);
                ex.printStackTrace();
            } catch (IOException ex) {
                Slog.w(TAG, "reportDailyProto IOException, error = ", ex);
                ex.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                    if (baos != null) baos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Prints one line with the uid's total running time for the given stats type, reusing sb,
     * which is cleared first.
     */
    public void printTotalMyRunning(String prefix, PrintWriter pw,
            BatteryStats.Uid u, StringBuilder sb, long rawRealtime, int which) {
         long totalMyRunningTime = u.getUidTotalRunningTimer().getTotalTimeLocked(
                rawRealtime, which);
        sb.setLength(0);
        sb.append(prefix);
        sb.append("    Total my running: ");
        // The timer value is in microseconds; adding 500 before dividing rounds to the nearest
        // millisecond, so 1,499,600 becomes 1500 ms.
        BatteryStats.formatTimeMs(sb, (totalMyRunningTime + 500) / 1000);
        pw.println(sb.toString());
    }

    /**
     * Call this for every display state change so that the snapshot used by getScreenBrightness
     * follows the screen.
     */
    public void updateScreenState(int state) {
        mScreenState = state;
        // Entering OFF captures the current bin, and any other state clears it. A second OFF call
        // takes a new snapshot of the latest bin.
        if (mScreenState == Display.STATE_OFF) {
            mBinWhenScreenOff = mScreenBrightnessBin;
        } else {
            mBinWhenScreenOff = DIRTY_VALUE;
        }
    }

    /**
     * Stores the level as given; no range check is made.
     */
    public void updateScreenBrightnessLevel(int level) {
        Slog.w(TAG, "updateScreenBrightnessLevel: " + level);
        mScreenBrightnessBin = level;
    }

    /**
     * While the screen is off, this returns the bin from the moment it turned off, even if later
     * levels arrive. Example: bin 3 when the screen turns off, then level 0 arrives, and the
     * result stays 3 until the screen leaves OFF.
     */
    public int getScreenBrightness() {
        return (mBinWhenScreenOff != DIRTY_VALUE ? mBinWhenScreenOff : mScreenBrightnessBin);
    }

    /**
     * True unless the disable property was set when the class loaded.
     */
    public boolean enableScrubPII() {
        return !DISABLE_SCRUBPII;
    }

    // Returned (truncated) when no hash of the source string is available
    private final String defaultEncryptedPIIString = "XXXXX";

    /**
     * Returns the first desLength characters of the SHA-256 hex of srcStr, or of "XXXXX" when no
     * hash is asked for, srcStr is null or empty, or hashing fails. Both results are capped at
     * their source length: desLength 8 gives 8 hex characters but only "XXXXX" from the default. A
     * negative desLength makes substring throw.
     */
    public String getScrubPIIStr(String srcStr, boolean needSHA, int desLength) {
        String scrubbedStr;
        scrubbedStr = defaultEncryptedPIIString.substring(0,
                desLength > defaultEncryptedPIIString.length() ?
                defaultEncryptedPIIString.length() : desLength);
        if (needSHA && srcStr != null && srcStr.length() > 0) {
            String encrypedStr = shaEncrypt(srcStr);
            if (encrypedStr != null) {
                int finalDesLength =
                        desLength > encrypedStr.length() ? encrypedStr.length() : desLength;
                scrubbedStr = encrypedStr.substring(0, finalDesLength);
            }
        }
        return scrubbedStr;
    }

    // The network type is kept in the step mode bits from bit 4 upwards
    public boolean ifHaveNetworkDetail(PrintWriter pw, boolean haveModes, long initMode,
            long modMode) {
        if ((modMode >> 4) == 0) { // network type did not change during this step
            pw.print(haveModes ? ", " : " (");
            // Shifting right by 4 keeps everything from bit 4 upward, so initMode 0x20 gives type
            // 2 and prints "network-data-rest".
            int networkType = (int)(initMode >> 4);
            String networkStr = "NA";
            switch(networkType) {
                case 0:
                     networkStr = "network-off";
                     break;
                case 1:
                     networkStr = "network-wifi";
                     break;
                case 2:
                     networkStr = "network-data-rest";
                     break;
                case 3:
                     networkStr = "network-data-nr";
                     break;
                // Values outside 0..3 print "NA".
                default:
                     break;
            }
            pw.print(networkStr);
            haveModes = true;
        }
        return haveModes;
    }

    /**
     * Writes the network type of one step into the proto as 1..4 for types 0..3. It writes 0 when
     * the type changed during the step or is unknown, and the field is written in every case.
     */
    public void handleNetworkProtoDetail(ProtoOutputStream proto, long initMode,
            long modMode) {
        int net = 0;
        if ((modMode >> 4) == 0) {
            int networkType = (int)(initMode >> 4);
            switch(networkType) {
                case 0:
                    net = 1;
                    break;
                case 1:
                    net = 2;
                    break;
                case 2:
                    net = 3;
                    break;
                case 3:
                    net = 4;
                    break;
                default:
                    break;
            }
       }
       // Written outside the if, so a step whose network type changed still gets a value, 0.
       proto.write(1159641169926L, net);
    }

    /**
     * Returns {modStepMode, curStepMode} because Java ints are passed by value; the caller must
     * store both. Extra states other than CONNECTED and DISCONNECTED, and connected types other
     * than Wi-Fi and mobile, return the inputs unchanged.
     */
    public int[] noteConnectivityChangedLocked(int type, String extra, int phoneDataConnectionType,
            int modStepMode, int curStepMode) {
        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "noteConnectivityChangedLocked - type: "
                    + type + " " + extra + ", phoneDataConnectionType: "
                    + phoneDataConnectionType);
            Slog.i(TAG, "noteConnectivityChangedLocked - (before) modStepMode: "
                    + modStepMode + "(" + (modStepMode >> 4)
                    + "), curStepMode: " + curStepMode
                    + "(" + (curStepMode >> 4) + ")");
        }
        // Network type lives in bits 4-5 (mask 0x30) of the step modes
        if (NetworkInfo.State.DISCONNECTED.toString().equals(extra)) {
            if (DEBUG_ONEPLUS) {
                Slog.i(TAG, "noteConnectivityChangedLocked - Update to TYPE_NETWORK_OFF(0)");
            }
            // XOR of the old and new type marks the bits that change, and OR-ing keeps changes
            // already recorded. Example: current type 1 with new type 0 gives 1 ^ 0 = 1, so 0x10
            // is set in modStepMode.
            modStepMode |= (((curStepMode >> 4) ^ 0) << 4);
            // Clears bits 4 and 5 and writes the new type; the other mode bits are kept.
            curStepMode = (curStepMode & ~0x30) | (0 << 4);
        } else if (NetworkInfo.State.CONNECTED.toString().equals(extra)) {
            if (type == ConnectivityManager.TYPE_WIFI) {
                if (DEBUG_ONEPLUS) {
                    Slog.i(TAG, "noteConnectivityChangedLocked - Update to TYPE_NETWORK_WIFI(1)");
                }
                // Example: from type 3, 3 ^ 1 = 2, so bit 0x20 is marked as changed.
                modStepMode |= (((curStepMode >> 4) ^ 1) << 4);
                curStepMode = (curStepMode & ~0x30) | (1 << 4);
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // A mobile connection counts as NR only when its data type equals the value from
                // the system property; every other mobile type is data-rest.
                if (phoneDataConnectionType == MY_LOCAL_NETWORK_TYPE_NR) {
                    if (DEBUG_ONEPLUS) {
                        Slog.i(TAG, "noteConnectivityChangedLocked - Update to TYPE_NETWORK_DATA_NR(3)");
                    }
                    modStepMode |= (((curStepMode >> 4) ^ 3) << 4);
                    curStepMode = (curStepMode & ~0x30) | (3 << 4);
                } else {
                    if (DEBUG_ONEPLUS) {
                        Slog.i(TAG, "noteConnectivityChangedLocked - Update to TYPE_NETWORK_DATA_REST(2)");
                    }
                    modStepMode |= (((curStepMode >> 4) ^ 2) << 4);
                    curStepMode = (curStepMode & ~0x30) | (2 << 4);
                }
            }
        }
        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "noteConnectivityChangedLocked - (after) modStepMode: "
                    + modStepMode + "(" + (modStepMode >> 4)
                    + "), curStepMode: " + curStepMode
                    + "(" + (curStepMode >> 4) + ")");
        }

        return new int[] {modStepMode, curStepMode};
    }

    /**
     * Moves between data-rest (2) and data-nr (3) when the radio data type changes, using the same
     * XOR change marking and 0x30 replacement as noteConnectivityChangedLocked. Returns
     * {modStepMode, curStepMode} for the caller to store. hasData and dataType are only logged.
     */
    public int[] notePhoneDataConnectionStateLocked(int dataType, boolean hasData, int bin,
            BatteryStats.HistoryItem historyCur, int modStepMode, int curStepMode) {
        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "Update phone Data connection " + bin + " to: "
                    + Integer.toHexString(historyCur.states) + ", hasData: " + hasData);
            Slog.i(TAG, "notePhoneDataConnectionStateLocked - (before) modStepMode: "
                    + modStepMode + "(" + (modStepMode >> 4)
                    + "), curStepMode: " + curStepMode
                    + "(" + (curStepMode >> 4) + ")");
        }
        // Only update while on mobile data (data-rest or data-nr)
        if ((curStepMode >> 4) == 2
                || (curStepMode >> 4) == 3) {
            // Switching between 2 and 3 flips only bit 4, because 2 ^ 3 = 1, so modStepMode gains
            // 0x10; staying on the same type adds nothing.
            if (bin == MY_LOCAL_NETWORK_TYPE_NR) {
                if (DEBUG_ONEPLUS) {
                    Slog.i(TAG, "notePhoneDataConnectionStateLocked - Update to NETWORK_TYPE_NR(3)");
                }
                modStepMode |= (((curStepMode >> 4) ^ 3) << 4);
                curStepMode = (curStepMode & ~0x30) | (3 << 4);
            } else {
                if (DEBUG_ONEPLUS) {
                    Slog.i(TAG, "notePhoneDataConnectionStateLocked - Update to TYPE_NETWORK_DATA_REST(2)");
                }
                modStepMode |= (((curStepMode >> 4) ^ 2) << 4);
                curStepMode = (curStepMode & ~0x30) | (2 << 4);
            }
        }
        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "notePhoneDataConnectionStateLocked - (after) modStepMode: "
                    + modStepMode + "(" + (modStepMode >> 4)
                    + "), curStepMode: " + curStepMode
                    + "(" + (curStepMode >> 4) + ")");
        }

        return new int[] {modStepMode, curStepMode};
    }

    /**
     * Returns the SHA-256 digest of the string as 64 lowercase hex characters, or null when the
     * algorithm is unavailable.
     */
    private String shaEncrypt(String srcStr) {
        MessageDigest md = null;
        String strDes = null;

        // getBytes uses the platform default charset, so the hash depends on how the string is
        // encoded.
        byte[] bt = srcStr.getBytes();
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(bt);
            strDes = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return strDes;
    }

    /**
     * Same result as encodeHexString, built with Integer.toHexString instead of forDigit.
     */
    private String bytes2Hex(byte[] byteBuffer) {
        String tmp = null;
        StringBuffer strHexString = new StringBuffer();
        for (int i = 0; i < byteBuffer.length; i++) {
            tmp = Integer.toHexString(0xFF & byteBuffer[i]);
            // toHexString drops leading zeros, so a byte of 0x0a gives "a" and is padded here to
            // "0a" to keep two characters per byte.
            if (tmp.length() == 1) {
                strHexString.append('0');
            }
            strHexString.append(tmp);
        }
        return strHexString.toString();
    }
}
