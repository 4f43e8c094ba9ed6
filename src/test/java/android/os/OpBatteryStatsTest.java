/*
 * Exercises the battery-stats extension from the registry against a mocked BatteryStatsImpl and
 * Robolectric settings, checking the exact text and proto bytes it writes. Output goes to one
 * StringWriter through pw, so tests either read the whole buffer or clear it before the part they
 * compare. initInstance runs before the dump and report calls, and is called again after
 * ro.board.platform is overridden, before the clock dump. Folders created for the file tests are
 * recorded in made and removed after each test.
 */
package android.os;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Application;
import android.content.ContentValues;
import android.provider.Settings;
import android.util.proto.ProtoOutputStream;
import android.view.Display;

import com.android.server.power.stats.BatteryStatsImpl;
import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import net.ixlalor.odm.Payloads;
import net.ixlalor.odm.insight.tracker.AbstractTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpBatteryStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IOpBatteryStats stats = (IOpBatteryStats) new OneplusContextImpl().queryInterface(EType.ONEPLUS_BATTERYSTATS);
    private final BatteryStatsImpl impl = mock(BatteryStatsImpl.class);
    private final StringWriter out = new StringWriter();
    private final PrintWriter pw = new PrintWriter(out, true);
    private final List<File> made = new ArrayList<>();

    /** Makes a folder and the parents that were missing, all removed after the test. */
    private File mkdirs(String path) {
        // Walks up from the deepest folder and records every one that does not exist yet, deepest
        // first; folders that already exist are not recorded and stay after the test.
        for (File dir = new File(path); !dir.exists(); dir = dir.getParentFile()) {
            made.add(dir);
        }
        new File(path).mkdirs();
        return new File(path);
    }

    @After
    public void removeMade() {
        // Deepest-first order empties each folder before its parent is deleted; only plain files
        // directly inside a recorded folder are removed.
        for (File f : made) {
            for (File child : f.listFiles()) {
                child.delete();
            }
            f.delete();
        }
    }

    /** Daily item 0: three discharge steps of 60 s, 90 s and 120 s from 90% down, screen on. */
    private BatteryStats.DailyItem dailyItem() {
        BatteryStats.DailyItem item = new BatteryStats.DailyItem();
        item.mStartTime = 1_700_000_000_000L;
        // The end is exactly one day (86 400 000 ms) after the start.
        item.mEndTime = item.mStartTime + 86_400_000L;
        item.mDischargeSteps = new BatteryStats.LevelStepTracker(10);
        item.mChargeSteps = new BatteryStats.LevelStepTracker(10);
        for (int i = 0; i < 3; i++) {
            // Packs one step: the low bits hold the duration in ms, bits 40 to 47 the level and
            // bits from 48 the mode. Step 2 is 120 000 ms to level 88, printed as +2m0s0ms to 88.
            item.mDischargeSteps.mStepDurations[i] = (60_000L + 30_000L * i) | ((90L - i) << 40) | (1L << 48);
        }
        item.mDischargeSteps.mNumStepDurations = 3;
        // Only index 0 is stubbed; any other index gives the mock's null.
        when(impl.getDailyItemLocked(0)).thenReturn(item);
        return item;
    }

    @Test
    public void rpmAndClockFilesAreDumpedInChunksOrNamedWhenMissing() throws Exception {
        stats.initInstance(impl, app);
        stats.dumpRpmStats(pw);
        // On the host the RPM stats file is absent, so the dump prints the FileNotFoundException
        // between the two banners.
        assertTrue(out.toString().startsWith("\n**** RPM_STATS ****\n\n**** File not found, java.io.FileNotFoundException: "
                + "/sys/power/rpmh/stats (No such file or directory)\n**** RPM_STATS ****\n"));

        // Selects the msm8996 clock file, /d/clk/enabled_clocks.
        ShadowSystemProperties.override("ro.board.platform", "msm8996");
        stats.initInstance(impl, app);
        // 1500 'c' characters come out in chunks of at most 1024, each followed by a newline:
        // 1024, then 476. As all characters match, substring(476) stands for the first 1024.
        String text = new String(new char[1500]).replace('\0', 'c');
        Files.write(new File(mkdirs("/d/clk"), "enabled_clocks").toPath(), text.getBytes());
        // Clears the earlier RPM output so only the clock dump is compared.
        out.getBuffer().setLength(0);
        stats.dumpClkInfo(pw);
        assertEquals("\n**** CLK_ENABLED_LIST ****\n\n" + text.substring(476) + "\n" + text.substring(1024)
                + "\n**** CLK_ENABLED_LIST ****\n", out.toString());
    }

    @Test
    public void latestDailyItemIsDumpedAsTextOrProto() throws Exception {
        stats.initInstance(impl, app);
        // No daily item has been stubbed yet, so getDailyItemLocked(0) returns null and nothing is
        // dumped.
        assertFalse(stats.dumpLatestDailyInfo(pw, stats.getFlag(), null));
        BatteryStats.DailyItem item = dailyItem();
        // Read back as the SleepStandby option line at the end of the text.
        Settings.System.putInt(app.getContentResolver(), "optimal_power_save_mode_enabled", 2);
        ProtoOutputStream proto = new ProtoOutputStream();

        // Flag 0x1 gives false; 0x100 asks for text, and the proto stays empty.
        assertFalse(stats.dumpLatestDailyInfo(pw, 0x1, proto));
        assertTrue(stats.dumpLatestDailyInfo(pw, 0x100, proto));
        assertEquals(0, proto.getRawSize());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String text = out.toString();
        // Start and end are printed in local time with this pattern.
        assertTrue(text.startsWith("\n  Daily from " + format.format(new Date(item.mStartTime)) + " to "
                + format.format(new Date(item.mEndTime)) + ":\n    Discharge step durations:\n"));
        assertTrue(text.contains("\n      #2: +2m0s0ms to 88 (screen-on, power-save-off, device-idle-off)\n"));
        // The total is 100 times the average step: (60 + 90 + 120) s / 3 = 90 s, and 9000 s is 2h
        // 30m 0s; every step is screen-on, so the screen-on total is the same.
        assertTrue(text.endsWith("\n        Discharge total time: 2h 30m 0s 0ms  (from 3 steps)\n        Discharge screen on time: "
                + "2h 30m 0s 0ms  (from 3 steps)\nTotal RAM size: 0\nSleepStandby option: 2\n"));

        // With 0x80 the item goes to the proto, and pw may be null.
        assertTrue(stats.dumpLatestDailyInfo(null, 0x80, proto));
        byte[] bytes = proto.getBytes();
        // 0x0a opens field 1 as length-delimited data; the last two bytes, 0x38 0x02, are varint
        // field 7 holding 2.
        assertEquals(0x0a, bytes[0]);
        assertArrayEquals(new byte[]{0x38, 0x02}, new byte[]{bytes[bytes.length - 2], bytes[bytes.length - 1]});
    }

    @Test
    public void dailyProtoGoesToTheDeviceManager() throws Exception {
        ShadowSystemProperties.override("ro.ixlalor.features", "2");
        stats.initInstance(impl, app);
        dailyItem();
        stats.reportDailyProto();
        // Before /data/system exists, the report stores no row.
        assertEquals(0, Payloads.rows(AbstractTracker.CONTENT_URI).size());

        // Created only now; the daily proto is written to this file, whose bytes are then compared
        // with the payload.
        File proto = new File(mkdirs("/data/system"), "latest_daily_proto.bin");
        stats.reportDailyProto();
        Settings.System.putInt(app.getContentResolver(), "daily_batt_proto", 0);
        // Of the three reports in this test, exactly one row reaches the tracker.
        stats.reportDailyProto();
        StringBuilder hex = new StringBuilder();
        // The payload holds the file as lowercase hex with two digits per byte, the same %02x form
        // ODMEncrypter uses.
        for (byte b : Files.readAllBytes(proto.toPath())) {
            hex.append(String.format("%02x", b));
        }
        List<ContentValues> rows = Payloads.rows(AbstractTracker.CONTENT_URI);
        assertEquals(1, rows.size());
        // The event name is dailyproto and the proto hex sits under oi; the other fields are empty
        // or 0.
        assertEquals("{\"en\":\"dailyproto\",\"pn\":\"\",\"pvc\":\"\",\"ts\":0,\"oi\":{\"proto\":\"" + hex + "\"},\"rv\":\"\"}",
                Payloads.payload(rows.get(0)));
        assertEquals("YOUR_MDM_APP_ID", rows.get(0).getAsString("OP_payload_category"));
    }

    @Test
    public void networkTypeIsKeptInStepModeBits4And5() {
        // Bits 4 and 5 of the step mode hold the network: 0x10 after Wi-Fi connects, 0x20 with
        // mobile subtype 13 and 0x30 with subtype 20, cleared on Wi-Fi disconnect and left alone
        // while connecting. In every case here the first returned value is the old mode XOR the
        // new one, e.g. 0x13 to 0x33 gives 0x20.
        assertArrayEquals(new int[]{0x00, 0x13}, stats.noteConnectivityChangedLocked(TYPE_WIFI, "CONNECTED", 0, 0, 0x13));
        assertArrayEquals(new int[]{0x20, 0x33}, stats.noteConnectivityChangedLocked(TYPE_MOBILE, "CONNECTED", 20, 0, 0x13));
        assertArrayEquals(new int[]{0x30, 0x23}, stats.noteConnectivityChangedLocked(TYPE_MOBILE, "CONNECTED", 13, 0, 0x13));
        assertArrayEquals(new int[]{0x30, 0x03}, stats.noteConnectivityChangedLocked(TYPE_WIFI, "DISCONNECTED", 0, 0, 0x33));
        assertArrayEquals(new int[]{0, 0x13}, stats.noteConnectivityChangedLocked(TYPE_WIFI, "CONNECTING", 0, 0, 0x13));
        // A mobile data change sets 0x30 over 0x20 but leaves a Wi-Fi mode of 0x10 unchanged.
        assertArrayEquals(new int[]{0x10, 0x33}, stats.notePhoneDataConnectionStateLocked(20, true, 20, null, 0, 0x23));
        assertArrayEquals(new int[]{0, 0x13}, stats.notePhoneDataConnectionStateLocked(20, true, 20, null, 0, 0x13));

        // 0x30 prints network-data-nr and 0x10 network-wifi; with false the text opens with " (",
        // with true with ", ". The third call returns false and prints nothing.
        assertTrue(stats.ifHaveNetworkDetail(pw, false, 0x31, 0));
        assertTrue(stats.ifHaveNetworkDetail(pw, true, 0x11, 0));
        assertFalse(stats.ifHaveNetworkDetail(pw, false, 0x11, 0x20));
        assertEquals(" (network-data-nr, network-wifi", out.toString());
        ProtoOutputStream proto = new ProtoOutputStream();
        // 0x31 writes varint field 6 holding 4; with 0x10 as the last argument nothing more is
        // written.
        stats.handleNetworkProtoDetail(proto, 0x31, 0);
        stats.handleNetworkProtoDetail(proto, 0x31, 0x10);
        assertArrayEquals(new byte[]{0x30, 0x04}, proto.getBytes());
    }

    @Test
    public void brightnessBinIsFrozenWhileTheScreenIsOff() {
        // -1 until a level is set.
        assertEquals(-1, stats.getScreenBrightness());
        stats.updateScreenBrightnessLevel(3);
        stats.updateScreenState(Display.STATE_OFF);
        // Levels set while the screen is off are held back and applied once it turns on.
        stats.updateScreenBrightnessLevel(1);
        assertEquals(3, stats.getScreenBrightness());
        stats.updateScreenState(Display.STATE_ON);
        assertEquals(1, stats.getScreenBrightness());
    }

    @Test
    public void piiIsHashedAndCutOrReplaced() {
        assertTrue(stats.enableScrubPII());
        // With hashing on, the result is the first 8 hex digits of the SHA-256 of the input;
        // without it, that many X characters.
        assertEquals("2cf24dba", stats.getScrubPIIStr("hello", true, 8));
        assertEquals("XXX", stats.getScrubPIIStr("hello", false, 3));
        // Empty and null both give five X characters whatever the other arguments.
        assertEquals("XXXXX", stats.getScrubPIIStr("", true, 8));
        assertEquals("XXXXX", stats.getScrubPIIStr(null, true, 8));
        // The length is capped at the 64 hex digits of a full digest.
        assertEquals(64, stats.getScrubPIIStr("hello", true, 100).length());
    }

    @Test
    public void totalRunningTimeIsPrintedInMilliseconds() {
        BatteryStats.Timer timer = mock(BatteryStats.Timer.class);
        // Timer totals are in microseconds; 1500 µs appears as 2ms, so halves round up.
        when(timer.getTotalTimeLocked(anyLong(), anyInt())).thenReturn(1500L);
        BatteryStats.Uid uid = mock(BatteryStats.Uid.class);
        when(uid.getUidTotalRunningTimer()).thenReturn(timer);

        stats.printTotalMyRunning("", pw, uid, new StringBuilder(), 0, BatteryStats.STATS_SINCE_CHARGED);
        assertEquals("    Total my running: 2ms \n", out.toString());
    }
}
