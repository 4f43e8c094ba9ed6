/*
 * Checks that the bluetooth manager entry forwards its calls to the service object that
 * OpBluetoothStandIn.register puts in place, and returns false once that service is marked dead.
 * setUp registers the service before it fetches the manager, so each test starts with a live
 * service.
 */
package com.ixlalor.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OpBluetoothManagerBaseTest {
    private OpBluetoothStandIn service;
    private IOpBluetoothManager bluetooth;

    @Before
    public void setUp() {
        service = OpBluetoothStandIn.register();
        bluetooth = (IOpBluetoothManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_BLUETOOTH_MANAGER);
    }

    @Test
    public void readySignalAndEnableReportReachTheService() {
        assertTrue(bluetooth.reportEnableInfo(true, 1, "com.example"));
        assertTrue(bluetooth.systemReady());

        // The enable report arrives as a single entry that holds its three arguments in order.
        assertEquals(Collections.singletonList(Arrays.<Object>asList(true, 1, "com.example")), service.enableLog);
        assertTrue(service.ready);
    }

    @Test
    public void aDeadServiceGivesFalse() {
        service.dead = true;

        // Both calls absorb the failure and report false instead of throwing.
        assertFalse(bluetooth.systemReady());
        assertFalse(bluetooth.reportEnableInfo(true, 1, "com.example"));
    }
}
