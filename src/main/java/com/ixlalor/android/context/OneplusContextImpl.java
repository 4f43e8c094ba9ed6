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
import com.ixlalor.android.connectivity.OpConnectivityUtilsBase;
import com.ixlalor.android.permission.Permission;

import net.ixlalor.odm.OpDeviceManager;

/**
 * Registry of one instance per EType. The constructor builds the whole map up front, and
 * queryInterface only reads it afterwards.
 */
public final class OneplusContextImpl implements IOneplusContext {
    /**
     * Sized at 64 so the constructor's puts fit without the map growing. A second put for the same
     * EType would replace the first entry.
     */
    private ArrayMap<EType, Object> mInterfaceCache = new ArrayMap<>(64);

    /**
     * Every instance is created here, even if it is never queried. Entries behind a feature check
     * are left out when the check fails, so queryInterface returns null for them and callers must
     * handle null.
     */
    public OneplusContextImpl() {
        // One check covers both permission entries, so they are either both present or both
        // absent.
        if (android.util.OpFeatures.isSupport(new int[]{11})) {
            mInterfaceCache.put(EType.ONEPLUS_PERMISSION, new Permission());
        }
        mInterfaceCache.put(EType.ONEPLUS_EXTPROCESSCPUTRACKER, new ExtProcessCpuTracker());
        mInterfaceCache.put(EType.ONEPLUS_NFC_MANAGER, new OnePlusNfcManager());
        if (android.util.OpFeatures.isSupport(new int[]{2})) {
            mInterfaceCache.put(EType.ONEPLUS_DEVICE_MANAGER, new OpDeviceManager());
        }
        mInterfaceCache.put(EType.ONEPLUS_CONNECTIVITY_UTILS, new OpConnectivityUtilsBase());
        // The entry is added if either of the two features is supported.
        if (android.util.OpFeatures.isSupport(new int[]{49}) || android.util.OpFeatures.isSupport(new int[]{31})) {
            mInterfaceCache.put(EType.ONEPLUS_SCREEN_COMPAT_VIEW, new OpScreenCompatView());
        }
        if (android.util.OpFeatures.isSupport(new int[]{174}) || android.util.OpFeatures.isSupport(new int[]{176})) {
            mInterfaceCache.put(EType.ONEPLUS_ANIMATION, new OpAnimation());
        }
        mInterfaceCache.put(EType.ONEPLUS_BATTERYSTATS, new OpBatteryStats());
        mInterfaceCache.put(EType.ONEPLUS_TELEPHONYPERMISSIONS, new OpTelephonyPermissions());
        if (android.util.OpFeatures.isSupport(new int[]{184})) {
            mInterfaceCache.put(EType.ONEPLUS_REDSCREEN_ASSERTION, new ASSERT());
        }
        mInterfaceCache.put(EType.ONEPLUS_ICONPACK, new OpIconPackHelper());
        mInterfaceCache.put(EType.ONEPLUS_VIEW_ROOT_IMPL, new OpViewRootImplManager());
        mInterfaceCache.put(EType.ONEPLUS_OPDIAGNOSEUTILS, new OpDiagnoseUtils());
        mInterfaceCache.put(EType.ONEPLUS_COTA_CONFIG, new OpCotaConfig());
    }

    /**
     * Returns null for any type that was not registered. The caller casts the result to the
     * interface it expects.
     */
    public Object queryInterface(EType type) {
        return this.mInterfaceCache.get(type);
    }
}
