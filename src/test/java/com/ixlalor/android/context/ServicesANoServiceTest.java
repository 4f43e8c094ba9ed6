/*
 * Fetches six service managers from the registry while none of their system services is registered
 * and checks what each one gives: false, null, an invalid mode or a call that does nothing, plus a
 * log line from the wifi manager that names the missing binder. The last step registers a wifi
 * service and shows that the same manager object then reaches it.
 */
package com.ixlalor.android.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlalor.android.bluetooth.IOpBluetoothManager;
import com.ixlalor.android.power.IOpPowerControllerManager;
import com.ixlalor.android.wifi.IOpWifiManager;
import com.ixlalor.android.wifi.OpWifiStandIn;
import com.ixlalor.display.IOneplusColorDisplayManager;
import com.ixlalor.iris.IOneplusIrisManager;
import com.ixlalor.iris.OneplusIrisManager;
import com.ixlalor.longshot.IOpLongScreenshotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The service managers of area A with none of their services registered. Runs in a JVM of its own
 * (surefire execution isolated): a manager keeps the first service it finds for the life of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesANoServiceTest {
    @Test
    public void managersGiveTheirDefaultsAndFindALaterService() {
        // The features must be set before OneplusContextImpl is built, because queryInterface
        // leaves out entries whose feature id is absent.
        ShadowSystemProperties.override("ro.ixlalor.features", "150,131,132,292");
        OneplusContextImpl context = new OneplusContextImpl();
        IOpWifiManager wifi = (IOpWifiManager) context.queryInterface(EType.ONEPLUS_WIFI_MANAGER);
        IOpBluetoothManager bluetooth = (IOpBluetoothManager) context.queryInterface(EType.ONEPLUS_BLUETOOTH_MANAGER);
        IOpPowerControllerManager power = (IOpPowerControllerManager) context.queryInterface(EType.ONEPLUS_POWERCONTROLLER);
        IOneplusColorDisplayManager display =
                (IOneplusColorDisplayManager) context.queryInterface(EType.ONEPLUS_COLORDISPLAY_MANAGER);
        IOneplusIrisManager iris = (IOneplusIrisManager) context.queryInterface(EType.ONEPLUS_IRIS_SERVICE);
        IOpLongScreenshotManager longshot = (IOpLongScreenshotManager) context.queryInterface(EType.ONEPLUS_LONGSCREENSHOT);

        assertFalse(wifi.runFtmCommand("tx_power", "20"));
        assertNull(wifi.getWifiMacFromNvItem());
        // When its binder lookup fails, the wifi manager logs under tag OpWifiManager; the test
        // looks for that exact message.
        assertTrue(ShadowLog.getLogsForTag("OpWifiManager").stream()
                .anyMatch(item -> item.msg.equals("can't get service binder: OpWifiManager")));
        assertFalse(bluetooth.systemReady());
        // Void calls pass here just by not throwing when no service exists.
        power.inform1stLightIdle();
        assertFalse(power.isOemDeviceIdleWhitelist("com.android.phone"));
        display.setGrayColorActivated(true);
        // Without its service, the iris manager answers with its own invalid-mode constant.
        assertEquals(OneplusIrisManager.COLOR_TEMPERATURE_MODE_INVALID, iris.getColorTemperatureMode());
        longshot.takeLongshot(true, false);
        assertFalse(longshot.isLongshotMode());
        assertNull(longshot.getConfigValues());

        // A missing service is looked up again on the next call.
        OpWifiStandIn.register();
        // The manager kept no result from the failed lookup, so the newly registered service
        // answers this call.
        assertTrue(wifi.runFtmCommand("tx_power", "20"));
    }
}
