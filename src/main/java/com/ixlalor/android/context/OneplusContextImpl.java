/*
 * Builds, once per instance, a table that maps each EType key to one ready-made helper object, and
 * hands those objects out by key. The constructor fills the table. Many entries are added only
 * when OpFeatures.isSupport accepts a given feature id, and one depends on a static flag, so the
 * set of keys present varies from device to device. queryInterface is a plain lookup that returns
 * the stored Object, which the caller must cast. After construction the table is only read, so
 * every caller asking for the same key on this instance gets the same object.
 */
package com.ixlalor.android.context;

import android.app.OpIconPackHelper;
import android.os.OpBatteryStats;
import android.os.OpDiagnoseUtils;
import android.util.ArrayMap;
import android.view.OpScreenCompatView;
import android.view.OpViewRootImplManager;
import android.view.animation.OpAnimation;

import com.android.internal.os.ExtProcessCpuTracker;
import com.android.internal.telephony.OpTelephonyPermissions;
import com.android.server.OpCotaConfig;
import com.oem.debug.ASSERT;
import com.oem.os.OnePlusNfcManager;
import com.ixlalor.android.bluetooth.OpBluetoothManagerBase;
import com.ixlalor.android.connectivity.OpConnectivityUtilsBase;
import com.ixlalor.android.os.OpParallelApp;
import com.ixlalor.android.permission.Permission;
import com.ixlalor.android.power.OpPowerControllerManager;
import com.ixlalor.android.scene.OnePlusSceneCallBlockManager;
import com.ixlalor.android.screenmode.OpScreenModeManager;
import com.ixlalor.android.wifi.OpWifiManager;
import com.ixlalor.core.oimc.OIMCServiceManager;
import com.ixlalor.display.OneplusColorDisplayManager;
import com.ixlalor.iris.OneplusIrisManager;
import com.ixlalor.longshot.OpLongScreenshotManager;
import com.ixlalor.media.OnePlusRingtoneManager;
import com.ixlalor.os.OnePlusExServiceManager;
import com.ixlalor.os.OnePlusServiceManager;
import com.ixlalor.permissioncontrol.OPPermissionControlManager;
import com.ixlalor.theme.OpFontHelper;
import com.ixlalor.theme.OpFontHelperInjector;
import com.ixlalor.theme.OpForceDarkManagerImpl;
import com.ixlalor.wallpaper.OpWallpaperHelper;

import net.ixlalor.odm.OpDeviceManager;

public final class OneplusContextImpl implements IOneplusContext {
    /**
     * Written only by the constructor. The 64 is an initial capacity, not a limit. Each key is put
     * at most once below, so no entry overwrites another.
     */
    private ArrayMap<EType, Object> mInterfaceCache = new ArrayMap<>(64);

    /**
     * Creates every helper eagerly, even if no one ever asks for it. Each isSupport check runs
     * exactly once here, so the result seen at construction decides for the whole life of this
     * instance whether a key exists.
     */
    public OneplusContextImpl() {
        // Guarded entries are left out of the map entirely rather than stored as null. With
        // feature 11 unsupported, both the permission control manager and the permission helper
        // are absent.
        if (android.util.OpFeatures.isSupport(new int[]{11})) {
            mInterfaceCache.put(EType.ONEPLUS_PERMISSION_CONTROL_MANAGER, new OPPermissionControlManager());
            mInterfaceCache.put(EType.ONEPLUS_PERMISSION, new Permission());
        }
        // Entries put outside any if block are present on every device.
        mInterfaceCache.put(EType.ONEPLUS_EXTPROCESSCPUTRACKER, new ExtProcessCpuTracker());
        mInterfaceCache.put(EType.ONEPLUS_OPSERVICE, new OnePlusServiceManager());
        mInterfaceCache.put(EType.ONEPLUS_EXSERVICEMANAGER, new OnePlusExServiceManager());
        mInterfaceCache.put(EType.ONEPLUS_NFC_MANAGER, new OnePlusNfcManager());
        if (android.util.OpFeatures.isSupport(new int[]{2})) {
            mInterfaceCache.put(EType.ONEPLUS_DEVICE_MANAGER, new OpDeviceManager());
        }
        if (android.util.OpFeatures.isSupport(new int[]{149})) {
            mInterfaceCache.put(EType.ONEPLUS_WALLPAPER_HELPER, new OpWallpaperHelper());
        }
        if (android.util.OpFeatures.isSupport(new int[]{150})) {
            mInterfaceCache.put(EType.ONEPLUS_WIFI_MANAGER, new OpWifiManager());
        }
        mInterfaceCache.put(EType.ONEPLUS_BLUETOOTH_MANAGER, new OpBluetoothManagerBase());
        mInterfaceCache.put(EType.ONEPLUS_CONNECTIVITY_UTILS, new OpConnectivityUtilsBase());
        if (android.util.OpFeatures.isSupport(new int[]{132})) {
            mInterfaceCache.put(EType.ONEPLUS_COLORDISPLAY_MANAGER, new OneplusColorDisplayManager());
        }
        if (android.util.OpFeatures.isSupport(new int[]{67})) {
            mInterfaceCache.put(EType.ONEPLUS_OIMC_MANAGER, new OIMCServiceManager());
        }
        if (android.util.OpFeatures.isSupport(new int[]{26})) {
            mInterfaceCache.put(EType.ONEPLUS_OPPARALLELAPP, new OpParallelApp());
        }
        // Either feature id is enough: with 49 unsupported but 31 supported, the screen compat
        // view is still created.
        if (android.util.OpFeatures.isSupport(new int[]{49}) || android.util.OpFeatures.isSupport(new int[]{31})) {
            mInterfaceCache.put(EType.ONEPLUS_SCREEN_COMPAT_VIEW, new OpScreenCompatView());
        }
        mInterfaceCache.put(EType.ONEPLUS_RINGTONE_MANAGER, new OnePlusRingtoneManager());
        if (android.util.OpFeatures.isSupport(new int[]{96})) {
            mInterfaceCache.put(EType.ONEPLUS_SCREENMODE_MANAGER, new OpScreenModeManager());
        }
        // As with the screen compat view, either of the two ids enables the animation helper.
        if (android.util.OpFeatures.isSupport(new int[]{174}) || android.util.OpFeatures.isSupport(new int[]{176})) {
            mInterfaceCache.put(EType.ONEPLUS_ANIMATION, new OpAnimation());
        }
        if (android.util.OpFeatures.isSupport(new int[]{131})) {
            mInterfaceCache.put(EType.ONEPLUS_POWERCONTROLLER, new OpPowerControllerManager());
        }
        mInterfaceCache.put(EType.ONEPLUS_BATTERYSTATS, new OpBatteryStats());
        mInterfaceCache.put(EType.ONEPLUS_TELEPHONYPERMISSIONS, new OpTelephonyPermissions());
        if (android.util.OpFeatures.isSupport(new int[]{184})) {
            mInterfaceCache.put(EType.ONEPLUS_REDSCREEN_ASSERTION, new ASSERT());
        }
        mInterfaceCache.put(EType.ONEPLUS_ICONPACK, new OpIconPackHelper());
        mInterfaceCache.put(EType.ONEPLUS_SCENE_CALL_BLOCK, new OnePlusSceneCallBlockManager());
        mInterfaceCache.put(EType.ONEPLUS_LONGSCREENSHOT, new OpLongScreenshotManager());
        mInterfaceCache.put(EType.ONEPLUS_VIEW_ROOT_IMPL, new OpViewRootImplManager());
        mInterfaceCache.put(EType.ONEPLUS_OPDIAGNOSEUTILS, new OpDiagnoseUtils());
        // The iris helper is added if either feature 292 or feature 293 is supported.
        if (android.util.OpFeatures.isSupport(new int[]{292}) || android.util.OpFeatures.isSupport(new int[]{293})) {
            mInterfaceCache.put(EType.ONEPLUS_IRIS_SERVICE, new OneplusIrisManager());
        }
        if (android.util.OpFeatures.isSupport(new int[]{236})) {
            mInterfaceCache.put(EType.ONEPLUS_FORCE_DARK_MANAGER, new OpForceDarkManagerImpl());
        }
        // This gate reads a static boolean from OpFontHelperInjector instead of calling isSupport.
        // Its value at the moment this constructor runs decides whether the font helper is
        // registered.
        if (OpFontHelperInjector.sFeatureEnable) {
            mInterfaceCache.put(EType.ONEPLUS_DYNAMIC_FONT_HELPER, new OpFontHelper());
        }
        mInterfaceCache.put(EType.ONEPLUS_COTA_CONFIG, new OpCotaConfig());
    }

    /**
     * Returns null for any key that the constructor did not register. For example, on a device
     * where feature 150 is unsupported, asking for ONEPLUS_WIFI_MANAGER yields null, so callers
     * must check for null before casting.
     */
    public Object queryInterface(EType type) {
        return this.mInterfaceCache.get(type);
    }
}
