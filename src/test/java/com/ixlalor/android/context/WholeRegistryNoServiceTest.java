/*
 * Turns on every feature id the registry knows, builds OneplusContextImpl once and checks that
 * every EType value yields an entry and that six of them are of their expected concrete class.
 * Each entry is then cast to its interface and called once with no system service behind it, so
 * the asserted results pin the default each entry gives without a service; void calls pass by not
 * throwing.
 */
package com.ixlalor.android.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IOpIconPackHelper;
import android.net.Uri;
import android.os.IOpBatteryStats;
import android.os.OpDiagnoseUtils;
import android.view.IOpScreenCompatView;
import android.view.IOpViewRootImpl;
import android.view.animation.IOpAnimation;

import com.android.internal.os.ExtProcessCpuTracker;
import com.android.internal.telephony.IOpTelephonyPermissions;
import com.android.server.IOpCotaConfig;
import com.ixlalor.android.bluetooth.IOpBluetoothManager;
import com.ixlalor.android.connectivity.IOpConnectivityUtils;
import com.ixlalor.android.os.IOnePlusParallelAppUtils;
import com.ixlalor.android.permission.Permission;
import com.ixlalor.android.power.IOpPowerControllerManager;
import com.ixlalor.android.scene.IOnePlusSceneCallBlockManager;
import com.ixlalor.android.screenmode.IOpScreenModeManager;
import com.ixlalor.android.wifi.IOpWifiManager;
import com.ixlalor.core.oimc.IOIMCServiceManager;
import com.ixlalor.display.IOneplusColorDisplayManager;
import com.ixlalor.iris.IOneplusIrisManager;
import com.ixlalor.longshot.IOpLongScreenshotManager;
import com.ixlalor.media.IOnePlusRingtoneManager;
import com.ixlalor.os.IOnePlusExServiceManager;
import com.ixlalor.os.IOnePlusServiceManager;
import com.ixlalor.permissioncontrol.IOPPermissionControlManager;
import com.ixlalor.theme.IOpFontHelper;
import com.ixlalor.theme.IOpForceDarkManager;
import com.ixlalor.theme.OpFontHelperInjector;
import com.ixlalor.wallpaper.IOpWallpaperHelper;
import com.oem.debug.ASSERT;
import com.oem.os.OnePlusNfcManager;

import net.ixlalor.odm.OpDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The framework's start: every feature on, the whole registry built, each entry taken as its
 * interface and called once. Runs in a JVM of its own (no system service was ever registered).
 */
@RunWith(RobolectricTestRunner.class)
public class WholeRegistryNoServiceTest {
    @Test
    public void everyEntryAnswersThroughItsInterface() {
        // This is the full set of ids; dropping one makes the entries behind it null, and the loop
        // below then fails on that type's name.
        ShadowSystemProperties.override("ro.ixlalor.features", "2,11,26,31,67,96,131,132,149,150,174,184,236,292");
        ShadowSystemProperties.override("ro.crypto.type", "file");
        // The font helper flag is a static field set directly, ahead of building the registry.
        OpFontHelperInjector.sFeatureEnable = true;
        Application app = RuntimeEnvironment.getApplication();
        OneplusContextImpl context = new OneplusContextImpl();

        // Iterating EType.values() covers every declared type without listing them, and the type
        // name serves as the failure message, so a null entry is named.
        for (EType type : EType.values()) {
            assertNotNull(type.name(), context.queryInterface(type));
        }
        assertTrue(context.queryInterface(EType.ONEPLUS_PERMISSION) instanceof Permission);
        assertTrue(context.queryInterface(EType.ONEPLUS_EXTPROCESSCPUTRACKER) instanceof ExtProcessCpuTracker);
        assertTrue(context.queryInterface(EType.ONEPLUS_NFC_MANAGER) instanceof OnePlusNfcManager);
        assertTrue(context.queryInterface(EType.ONEPLUS_DEVICE_MANAGER) instanceof OpDeviceManager);
        assertTrue(context.queryInterface(EType.ONEPLUS_REDSCREEN_ASSERTION) instanceof ASSERT);
        assertTrue(context.queryInterface(EType.ONEPLUS_OPDIAGNOSEUTILS) instanceof OpDiagnoseUtils);

        // Without services the managers return their defaults: a null permission service, -1 for
        // the app control state, and 0 for the remote function status further down.
        assertNull(((IOPPermissionControlManager) context.queryInterface(EType.ONEPLUS_PERMISSION_CONTROL_MANAGER))
                .getPermissionService(0));
        assertEquals(-1, ((IOnePlusServiceManager) context.queryInterface(EType.ONEPLUS_OPSERVICE)).getAppControlState(0));
        ((IOnePlusExServiceManager) context.queryInterface(EType.ONEPLUS_EXSERVICEMANAGER)).dumpLightBugreport("whole");
        // openDefaultWallpaper still gives a non-null result with no service registered.
        assertNotNull(((IOpWallpaperHelper) context.queryInterface(EType.ONEPLUS_WALLPAPER_HELPER)).openDefaultWallpaper(app));
        // The wifi and bluetooth checks both report false without their services.
        assertFalse(((IOpWifiManager) context.queryInterface(EType.ONEPLUS_WIFI_MANAGER)).testOpWifi());
        assertFalse(((IOpBluetoothManager) context.queryInterface(EType.ONEPLUS_BLUETOOTH_MANAGER)).systemReady());
        // An empty OUI comes back as an empty string, just as in the connectivity test.
        assertEquals("", ((IOpConnectivityUtils) context.queryInterface(EType.ONEPLUS_CONNECTIVITY_UTILS)).ouiToString(""));
        ((IOneplusColorDisplayManager) context.queryInterface(EType.ONEPLUS_COLORDISPLAY_MANAGER)).setMediaCodecState(true);
        assertEquals(0, ((IOIMCServiceManager) context.queryInterface(EType.ONEPLUS_OIMC_MANAGER)).getRemoteFuncStatus("f"));
        // isParallelUser needs no service: 999 counts as parallel here, as it does with the
        // service installed.
        assertTrue(((IOnePlusParallelAppUtils) context.queryInterface(EType.ONEPLUS_OPPARALLELAPP)).isParallelUser(999));
        assertFalse(((IOpScreenCompatView) context.queryInterface(EType.ONEPLUS_SCREEN_COMPAT_VIEW)).isInScreenCompat(null));
        // Subscription id 1 gives the settings URI ending in ringtone_2.
        assertEquals(Uri.parse("content://settings/system/ringtone_2"),
                ((IOnePlusRingtoneManager) context.queryInterface(EType.ONEPLUS_RINGTONE_MANAGER)).getDefaultRingtoneUriBySubId(1));
        ((IOpScreenModeManager) context.queryInterface(EType.ONEPLUS_SCREENMODE_MANAGER)).updateScenario(1);
        // Even with a null attribute set, the name alpha gives null.
        assertNull(((IOpAnimation) context.queryInterface(EType.ONEPLUS_ANIMATION)).getOpAnimationFromString(app, "alpha", null));
        assertFalse(((IOpPowerControllerManager) context.queryInterface(EType.ONEPLUS_POWERCONTROLLER)).isOemDeviceIdleWhitelist("com.example"));
        // The battery stats entry returns 0x180 with no service behind it.
        assertEquals(0x180, ((IOpBatteryStats) context.queryInterface(EType.ONEPLUS_BATTERYSTATS)).getFlag());
        // com.other is not the account package, so the check fails whatever its signers.
        assertFalse(((IOpTelephonyPermissions) context.queryInterface(EType.ONEPLUS_TELEPHONYPERMISSIONS))
                .checkReadDeviceIdentifiers(app, "com.other"));
        assertFalse(((IOpIconPackHelper) context.queryInterface(EType.ONEPLUS_ICONPACK)).isIconPackLoaded());
        assertFalse(((IOnePlusSceneCallBlockManager) context.queryInterface(EType.ONEPLUS_SCENE_CALL_BLOCK))
                .isUsageMutedByCallBlocker("com.example", 1));
        assertFalse(((IOpLongScreenshotManager) context.queryInterface(EType.ONEPLUS_LONGSCREENSHOT)).isLongshotMode());
        ((IOpViewRootImpl) context.queryInterface(EType.ONEPLUS_VIEW_ROOT_IMPL)).init();
        // -1 is the iris command result when no service is registered.
        assertEquals(-1, ((IOneplusIrisManager) context.queryInterface(EType.ONEPLUS_IRIS_SERVICE)).getIrisCommand(0));
        assertFalse(((IOpForceDarkManager) context.queryInterface(EType.ONEPLUS_FORCE_DARK_MANAGER)).opIsAppOPFDConfigOn(app));
        assertNull(((IOpFontHelper) context.queryInterface(EType.ONEPLUS_DYNAMIC_FONT_HELPER)).getFontIDsForUser(0));
        // COTA is off because sys.cotaimg.verify is not 1 here.
        assertFalse(((IOpCotaConfig) context.queryInterface(EType.ONEPLUS_COTA_CONFIG)).isCotaEnabled());
    }
}
