package com.ixlalor.permissioncontrol;

import android.os.IBinder;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the "oneplus_permission_control_service" system service (IOPPermissionControl):
 * keeps each user's permission-service binder and logs the other calls.
 */
public class OPPermissionControlStandIn extends IOPPermissionControl.Stub {
    /** The one instance of the JVM: the manager keeps the first service it finds. */
    public static final OPPermissionControlStandIn INSTANCE = new OPPermissionControlStandIn();

    public final List<Boolean> requestLog = new ArrayList<>();
    public final Map<Integer, IBinder> binders = new HashMap<>();
    public int resetCount;

    /** Clears INSTANCE and registers it under its name; call in each @Before. */
    public static OPPermissionControlStandIn install() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OPPermissionControlManager.ONEPLUS_PERMISSION_CONTROL_SERVICE,
                IOPPermissionControl.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        requestLog.clear();
        binders.clear();
        resetCount = 0;
    }

    @Override
    public void isRequestPermission(boolean report) {
        requestLog.add(report);
    }

    @Override
    public void setPermissionServiceBinderProxy(IBinder messager, int userId) {
        binders.put(userId, messager);
    }

    @Override
    public IBinder getPermissionService(int userId) {
        return binders.get(userId);
    }

    @Override
    public void resetApplicationPermissions() {
        resetCount++;
    }
}
