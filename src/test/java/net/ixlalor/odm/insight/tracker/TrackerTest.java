package net.ixlalor.odm.insight.tracker;

import static net.ixlalor.odm.Payloads.map;
import static net.ixlalor.odm.Payloads.payload;
import static net.ixlalor.odm.Payloads.rows;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import net.ixlalor.odm.insight.FrameworkEventCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void osEventsGoToTheirTablesAndBatchesWaitForTheLimit() throws Exception {
        ShadowSystemProperties.override("ro.ixlalor.features", "2");
        new OSTracker(app, "APPX").onEvent("ev", map("k", "v"));
        new OSTracker(app, "APPX").onUrgentEvent("ev", map("k", "v"));
        OSTracker.getInstance(app).onEvent("noid", map("k", "v"));
        OSTracker.getInstance(app).onEventBatch("nolimit", map("k", "v"));
        OSTracker batch = new OSTracker(app, "B", 2);
        batch.onEventBatch("bt", map("i", "1"));
        batch.onEventBatch("bt", map("i", "2"));

        List<ContentValues> rows = rows(AbstractTracker.CONTENT_URI);
        assertEquals(2, rows.size());
        assertEquals("{\"en\":\"ev\",\"pn\":\"\",\"pvc\":\"\",\"ts\":0,\"oi\":{\"k\":\"v\"},\"rv\":\"\"}", payload(rows.get(0)));
        assertEquals("APPX", rows.get(0).getAsString("OP_payload_category"));
        assertEquals("{\"en\":\"bt\",\"pn\":\"\",\"pvc\":\"\",\"ts\":0,\"oi\":[{\"i\":\"1\"},{\"i\":\"2\"}],\"rv\":\"\"}", payload(rows.get(1)));
        assertEquals("B", rows.get(1).getAsString("OP_payload_category"));
        List<ContentValues> urgent = rows(AbstractTracker.URGENT_CONTENT_URI);
        assertEquals(1, urgent.size());
        assertEquals(payload(rows.get(0)), payload(urgent.get(0)));
        assertEquals("APPX", urgent.get(0).getAsString("OP_payload_category"));
    }

    @Test
    public void appEventsCarryTheOwnPackage() throws Exception {
        ShadowSystemProperties.override("ro.ixlalor.features", "2");
        AppTracker.getInstance(app).startSession();
        new AppTracker(null).onEvent("nocontext", null);

        List<ContentValues> rows = rows(AbstractTracker.CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals("{\"ts\":0,\"pn\":\"org.robolectric.default\",\"pvc\":0,\"en\":\"start\",\"oi\":{},\"rv\":\"\"}", payload(rows.get(0)));
        assertEquals("1000000005", rows.get(0).getAsString("OP_payload_category"));
    }

    @Test
    public void payloadLeavesOutTheTimestampOnRequestAndIgnoresNullData() {
        TrackData data = new TrackData();
        assertEquals("{}", data.toString());
        assertEquals("{\"en\":\"x\",\"pn\":\"\",\"pvc\":\"\",\"oi\":{\"a\":\"1\"},\"rv\":\"\"}",
                data.new OSBuilder(app).tag("x").data(map("a", "1")).data(null).dataList(null).buildWithTimestamp(false).toString());
    }

    @Test
    public void withFeatureTwoOffNothingIsWritten() throws Exception {
        ShadowSystemProperties.override("ro.ixlalor.features", "0");
        new OSTracker(app, "APPX").onEvent("ev", map("k", "v"));
        new OSTracker(app, "APPX").onUrgentEvent("ev", map("k", "v"));
        new OSTracker(app, "B", 1).onEventBatch("off", map("i", "1"));
        new AppTracker(app).startSession();
        new FrameworkEventCollector(app).preserveData("hello", "APPID_P", "evp");

        assertEquals(0, rows(AbstractTracker.CONTENT_URI).size());
        assertEquals(0, rows(AbstractTracker.URGENT_CONTENT_URI).size());
    }
}
