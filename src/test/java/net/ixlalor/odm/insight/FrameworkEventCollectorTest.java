/*
 * Exercises FrameworkEventCollector's record methods and AssistantEventCollector under
 * Robolectric, with feature 2 on and an OPDiagnoseManager registered as the "opdiagnose" service.
 * Each test calls the collector, drains the asynchronous write with Payloads.rows, and compares
 * the payload (timestamp zeroed) and the category, which differs per event family. Calls that
 * should be ignored are made next to valid ones, so a count of one row shows that they wrote
 * nothing. ro and fs follow the root property and the data file-system type, and read false and 0
 * by default.
 */
package net.ixlalor.odm.insight;

import static net.ixlalor.odm.Payloads.payload;
import static net.ixlalor.odm.Payloads.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.DropBoxManager;
import android.os.OPDiagnoseManager;
import android.telephony.TelephonyManager;

import net.ixlalor.odm.insight.tracker.AbstractTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkEventCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FrameworkEventCollector collector;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.ixlalor.features", "2");
        // Registered before the collector is built; the restart test later swaps it for null and
        // builds a second collector for the call made without a manager.
        shadowOf(app).setSystemService("opdiagnose", new OPDiagnoseManager());
        collector = new FrameworkEventCollector(app);
    }

    /** The one row written, checked against its payload (time stamp 0) and category. */
    private static void assertRow(String expectedPayload, String category) throws Exception {
        List<ContentValues> rows = rows(AbstractTracker.CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals(expectedPayload, payload(rows.get(0)));
        assertEquals(category, rows.get(0).getAsString("OP_payload_category"));
    }

    private static String osPayload(String event, String oi) {
        // The OS payload shape the tracker writes: empty pn, pvc and rv, ts already zeroed as
        // Payloads.payload does, and oi given as raw JSON text.
        return "{\"en\":\"" + event + "\",\"pn\":\"\",\"pvc\":\"\",\"ts\":0,\"oi\":" + oi + ",\"rv\":\"\"}";
    }

    @Test
    public void systemRestartIsRecordedOnceAndOtherFailuresOnlyCounted() throws Exception {
        // Kept in a local because the counts are read from it after the service has been replaced
        // by null.
        OPDiagnoseManager diagnose = (OPDiagnoseManager) app.getSystemService("opdiagnose");
        collector.recordSystemError("SYSTEM_RESTART");
        collector.recordSystemError("system_server_crash");
        // A second SYSTEM_RESTART still leaves one row in total, so only the first restart is
        // written; the other tags write no row.
        collector.recordSystemError("SYSTEM_RESTART");
        collector.recordSystemError("system_server_watchdog");
        collector.recordSystemError("kernel_panic");
        shadowOf(app).setSystemService("opdiagnose", null);
        // With no diagnose service this call must still not throw.
        new FrameworkEventCollector(app).recordSystemError("system_server_anr");

        DropBoxManager dropBox = (DropBoxManager) app.getSystemService(Context.DROPBOX_SERVICE);
        // The restart also leaves a FRAMEWORK_REBOOT drop box entry; getNextEntry(tag, 0) gives
        // the first entry of that tag after time 0.
        assertNotNull(dropBox.getNextEntry("FRAMEWORK_REBOOT", 0));
        assertRow(osPayload("SYSTEM_RESTART", "{\"ro\":\"false\",\"fs\":\"0\"}"), "SYSTEM_EVENTS_APP_ID_PLACEHOLDER");
        assertEquals(2, diagnose.getIssueCount(OPDiagnoseManager.ISSUE_CRASH_SYSTEM_SERVER));
        assertEquals(1, diagnose.getIssueCount(OPDiagnoseManager.ISSUE_BLOCK_SYSTEM_SERVER));
    }

    @Test
    public void appCrashIsRecordedForThePackageOfTheBuffer() throws Exception {
        OPDiagnoseManager diagnose = (OPDiagnoseManager) app.getSystemService("opdiagnose");
        // A crash buffer with Process, PID and Foreground header lines; "Foreground: Yes" becomes
        // fg true and the process name becomes pn.
        byte[] crash = "Process: com.a\nPID: 12\nForeground: Yes\nx".getBytes(StandardCharsets.UTF_8);
        assertEquals("data_app_crash", collector.recordAppIssue("data_app_crash", crash));
        // These three return null and, given the single row, write nothing: an app_crash tag, a
        // null buffer, and a data_app_anr buffer without a Foreground line.
        assertNull(collector.recordAppIssue("app_crash", crash));
        assertNull(collector.recordAppIssue("data_app_anr", null));
        assertNull(collector.recordAppIssue("data_app_anr", "PID: 12\nProcess: com.a\n".getBytes(StandardCharsets.UTF_8)));

        assertRow(osPayload("crash", "{\"fg\":\"true\",\"pvn\":\"\",\"pvc\":\"\",\"ro\":\"false\",\"fs\":\"0\",\"pn\":\"com.a\"}"),
                "THIRD_PARTY_EVENTS_APP_ID_PLACEHOLDER");
        // data_app_crash writes a row but counts no app crash issue, while system_app_native_crash
        // below counts one.
        assertEquals(0, diagnose.getIssueCount(OPDiagnoseManager.ISSUE_CRASH_APP));
        assertEquals("system_app_native_crash", collector.recordAppIssue("system_app_native_crash", crash));
        assertEquals(1, diagnose.getIssueCount(OPDiagnoseManager.ISSUE_CRASH_APP));
    }

    @Test
    public void installAndUninstallCarryTheImeisWithFeatureZero() throws Exception {
        collector.recordInstallInfo("123", "com.b", "7", true, "com.example.store");
        // The same install with a null source writes nothing: one row after both calls.
        collector.recordInstallInfo("123", "com.b", "7", true, null);
        List<ContentValues> rows = rows(AbstractTracker.CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals(osPayload("install", "{\"src\":\"com.example.store\",\"iug\":\"true\",\"pvc\":\"7\",\"ro\":\"false\",\"fs\":\"0\",\"pn\":\"com.b\",\"ts\":\"123\"}"),
                payload(rows.get(0)));
        assertEquals("INSTALL_UNINSTALL_APP_ID_PLACEHOLDER", rows.get(0).getAsString("OP_payload_category"));

        // Listing feature 0 as well makes the uninstall payload carry IMEIs: ch1 is slot 0 and chs
        // joins every slot with commas.
        ShadowSystemProperties.override("ro.ixlalor.features", "0,2");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setImei(0, "IMEI-A");
        shadowOf(telephony).setImei(1, "IMEI-B");
        collector.recordUninstallInfo("124", "com.c", "8");
        // A null package writes nothing, so the only new row is com.c.
        collector.recordUninstallInfo("124", null, "8");
        rows = rows(AbstractTracker.CONTENT_URI);
        // Two rows: the install from the first half of this test plus one uninstall, which is
        // get(1).
        assertEquals(2, rows.size());
        assertEquals(osPayload("uninstall", "{\"pvc\":\"8\",\"ch1\":\"IMEI-A\",\"ro\":\"false\",\"fs\":\"0\",\"pn\":\"com.c\",\"ts\":\"124\",\"chs\":\"IMEI-A,IMEI-B\"}"),
                payload(rows.get(1)));
    }

    @Test
    public void rebootReasonComesFromBootPropertiesUntilTheFrameworkBooted() throws Exception {
        // With no boot-reason properties set, all three reason fields read NULL.
        collector.recordRebootReason();
        assertRow(osPayload("reboot_reason", "{\"reasonSys\":\"NULL\",\"reason\":\"NULL\",\"reasoncmdSys\":\"NULL\",\"ro\":\"false\",\"fs\":\"0\"}"),
                "REBOOT_REASON_APP_ID_PLACEHOLDER");
        // Once ro.runtime.firstboot holds a value, all three fields read framework instead.
        ShadowSystemProperties.override("ro.runtime.firstboot", "1700000000000");
        collector.recordRebootReason();
        assertEquals(osPayload("reboot_reason", "{\"reasonSys\":\"framework\",\"reason\":\"framework\",\"reasoncmdSys\":\"framework\",\"ro\":\"false\",\"fs\":\"0\"}"),
                payload(rows(AbstractTracker.CONTENT_URI).get(1)));
    }

    @Test
    public void gameModeListChangeHasNoRootOrFileSystemFields() throws Exception {
        // Type 0 is written as "1" and a null package writes nothing; type 2 below is written as
        // "0", and neither payload has ro or fs.
        collector.recordAddApptoAutoGameModeList("com.g", 0);
        collector.recordAddApptoAutoGameModeList(null, 0);
        assertRow(osPayload("gmode_list", "{\"type\":\"1\",\"pn\":\"com.g\"}"), "GAMEMODE_APP_ID_PLACEHOLDER");
        collector.recordAddApptoAutoGameModeList("com.g", 2);
        assertEquals(osPayload("gmode_list", "{\"type\":\"0\",\"pn\":\"com.g\"}"), payload(rows(AbstractTracker.CONTENT_URI).get(1)));
    }

    @Test
    public void callerChosenDataGoesUnderTheCallersAppIdAndEvent() throws Exception {
        // Both properties are set so ro and fs show non-default values: adbroot 1 gives ro true,
        // and the file-system type is copied as f2fs.
        ShadowSystemProperties.override("persist.sys.adbroot", "1");
        ShadowSystemProperties.override("vold.datafs.type", "f2fs");
        // The caller's app id becomes the row category, the event name becomes en, and the text
        // goes under data.
        collector.preserveData("hello", "APPID_P", "evp");
        assertRow(osPayload("evp", "{\"data\":\"hello\",\"ro\":\"true\",\"fs\":\"f2fs\"}"), "APPID_P");
    }

    @Test
    public void usbContaminantSnapshotFallsBackWithoutBatteryFiles() throws Exception {
        // No port or battery files exist under Robolectric, so the port temperatures are empty,
        // the battery temperature is 0.0 and the other readings are 0.
        collector.preserveUsbContaminantData(app);
        assertRow(osPayload("Contaminant.Detect", "{\"PortTemp\":\"\",\"PortTemp2\":\"\",\"BatteryTemp\":\"0.0\",\"BatteryCurrent\":\"0\","
                + "\"PanelStatus\":\"0\",\"ro\":\"false\",\"fs\":\"0\"}"), "USB_CONTAMINANT_APP_ID_PLACEHOLDER");
    }

    @Test
    public void assistantOpenedEventNamesTheCurrentAssistant() throws Exception {
        AssistantEventCollector assistant = AssistantEventCollector.getInstance(app);
        // With no assistant setting, pn reads default_assistant; VOICE is written as method 2 and
        // LONG_PRESS_POWER as method 1.
        assistant.collectOpenAssistantEvent(AssistantEventCollector.VOICE);
        assertRow(osPayload("open_assistant", "{\"method\":\"2\",\"pn\":\"default_assistant\"}"), "YOUR_APP_ID");
        android.provider.Settings.Secure.putString(app.getContentResolver(), "assistant", "com.x/com.x.Svc");
        assistant.collectOpenAssistantEvent(AssistantEventCollector.LONG_PRESS_POWER);
        // The / in the stored component name is written escaped as \/ in the JSON text.
        assertEquals(osPayload("open_assistant", "{\"method\":\"1\",\"pn\":\"com.x\\/com.x.Svc\"}"), payload(rows(AbstractTracker.CONTENT_URI).get(1)));
    }
}
