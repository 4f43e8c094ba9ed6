/*
 * Registers a power controller service with com.android.phone on its idle whitelist, fetches the
 * manager behind feature 131 and checks that whitelist queries and doze notices reach the service,
 * whose state field records the last notice. Each manager call also logs a warning under tag
 * OpPowerController, and the test collects these from ShadowLog.
 */
package com.ixlalor.android.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpPowerControllerManagerTest {
    @Test
    public void dozeNoticesAndIdleWhitelist() {
        // The service is registered and filled before the manager is fetched.
        OpPowerControllerStandIn service = OpPowerControllerStandIn.register();
        service.whitelist.add("com.android.phone");
        ShadowSystemProperties.override("ro.ixlalor.features", "131");
        IOpPowerControllerManager power = (IOpPowerControllerManager) new OneplusContextImpl()
                .queryInterface(EType.ONEPLUS_POWERCONTROLLER);

        assertTrue(power.isOemDeviceIdleWhitelist("com.android.phone"));
        assertFalse(power.isOemDeviceIdleWhitelist("com.example"));
        // Each notice overwrites the service's state, so the order of these calls decides the
        // asserted values.
        power.inform1stLightIdle();
        assertEquals("LIGHT_IDLE", service.state);
        power.informDeviceActive();
        assertEquals("ACTIVE", service.state);

        List<String> warnings = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpPowerController")) {
            // Only warnings count; each message is matched exactly, one for each call made.
            if (item.type == Log.WARN) {
                warnings.add(item.msg);
            }
        }
        assertTrue(warnings.contains("===isOemDeviceIdleWhitelist==="));
        assertTrue(warnings.contains("===inform1stLightIdle==="));
        assertTrue(warnings.contains("===informDeviceActive==="));
    }
}
