package com.ixlalor.android.context;

import android.os.OpDiagnoseUtils;
import android.util.ArrayMap;
import android.view.OpViewRootImplManager;

import com.android.internal.os.ExtProcessCpuTracker;
import com.oem.debug.ASSERT;
import com.oem.os.OnePlusNfcManager;
import com.ixlalor.android.connectivity.OpConnectivityUtilsBase;
import com.ixlalor.android.os.OpParallelApp;
import com.ixlalor.android.permission.Permission;
import com.ixlalor.android.scene.OnePlusSceneCallBlockManager;
import com.ixlalor.android.screenmode.OpScreenModeManager;
import com.ixlalor.core.oimc.OIMCServiceManager;
import com.ixlalor.media.OnePlusRingtoneManager;
import com.ixlalor.os.OnePlusExServiceManager;
import com.ixlalor.os.OnePlusServiceManager;
import com.ixlalor.permissioncontrol.OPPermissionControlManager;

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
            mInterfaceCache.put(EType.ONEPLUS_PERMISSION_CONTROL_MANAGER, new OPPermissionControlManager());
            mInterfaceCache.put(EType.ONEPLUS_PERMISSION, new Permission());
        }
        mInterfaceCache.put(EType.ONEPLUS_EXTPROCESSCPUTRACKER, new ExtProcessCpuTracker());
        mInterfaceCache.put(EType.ONEPLUS_OPSERVICE, new OnePlusServiceManager());
        mInterfaceCache.put(EType.ONEPLUS_EXSERVICEMANAGER, new OnePlusExServiceManager());
        mInterfaceCache.put(EType.ONEPLUS_NFC_MANAGER, new OnePlusNfcManager());
        if (android.util.OpFeatures.isSupport(new int[]{2})) {
            mInterfaceCache.put(EType.ONEPLUS_DEVICE_MANAGER, new OpDeviceManager());
        }
        mInterfaceCache.put(EType.ONEPLUS_CONNECTIVITY_UTILS, new OpConnectivityUtilsBase());
        if (android.util.OpFeatures.isSupport(new int[]{67})) {
            mInterfaceCache.put(EType.ONEPLUS_OIMC_MANAGER, new OIMCServiceManager());
        }
        // This is the same feature check OpParallelApp uses for its IS_PARALLEL_APP_FEATURE. When
        // the check fails, that class is never registered here, and its own methods would refuse
        // anyway.
        if (android.util.OpFeatures.isSupport(new int[]{26})) {
            mInterfaceCache.put(EType.ONEPLUS_OPPARALLELAPP, new OpParallelApp());
        }
        mInterfaceCache.put(EType.ONEPLUS_RINGTONE_MANAGER, new OnePlusRingtoneManager());
        if (android.util.OpFeatures.isSupport(new int[]{96})) {
            mInterfaceCache.put(EType.ONEPLUS_SCREENMODE_MANAGER, new OpScreenModeManager());
        }
        if (android.util.OpFeatures.isSupport(new int[]{184})) {
            mInterfaceCache.put(EType.ONEPLUS_REDSCREEN_ASSERTION, new ASSERT());
        }
        mInterfaceCache.put(EType.ONEPLUS_SCENE_CALL_BLOCK, new OnePlusSceneCallBlockManager());
        mInterfaceCache.put(EType.ONEPLUS_VIEW_ROOT_IMPL, new OpViewRootImplManager());
        mInterfaceCache.put(EType.ONEPLUS_OPDIAGNOSEUTILS, new OpDiagnoseUtils());
    }

    /**
     * Returns null for any type that was not registered. The caller casts the result to the
     * interface it expects.
     */
    public Object queryInterface(EType type) {
        return this.mInterfaceCache.get(type);
    }
}
