/*
 * Checks that preserveOsData writes a "dailyproto" row only when the extra map carries an "appid".
 * The row's category is that app id, and its payload holds the event name under en and the data
 * map under oi.
 */
package net.ixlalor.odm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import net.ixlalor.odm.insight.tracker.AbstractTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpDeviceManagerInjectorTest {
    @Test
    public void dailyProtoIsRecordedUnderTheAppIdOfTheExtraData() throws Exception {
        // Feature 2 is listed because, as TrackerTest shows, nothing is written while it is off.
        ShadowSystemProperties.override("ro.ixlalor.features", "2");
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> data = new HashMap<>();
        data.put("proto", "0a0b");
        HashMap<String, String> extra = new HashMap<>();
        extra.put("appid", "YOUR_MDM_APP_ID");

        OpDeviceManagerInjector.getInstance().preserveOsData(app, "dailyproto", data, extra);
        // Same call with an empty extra map; the single row asserted below shows that this call
        // writes nothing.
        OpDeviceManagerInjector.getInstance().preserveOsData(app, "dailyproto", data, new HashMap<>());

        List<ContentValues> rows = Payloads.rows(AbstractTracker.CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals("{\"en\":\"dailyproto\",\"pn\":\"\",\"pvc\":\"\",\"ts\":0,\"oi\":{\"proto\":\"0a0b\"},\"rv\":\"\"}",
                Payloads.payload(rows.get(0)));
        assertEquals("YOUR_MDM_APP_ID", rows.get(0).getAsString("OP_payload_category"));
    }
}
