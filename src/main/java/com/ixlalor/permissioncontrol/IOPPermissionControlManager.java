/*
 * Same four calls without RemoteException, except that getPermissionService hands back a Messenger
 * rather than a raw IBinder.
 */
package com.ixlalor.permissioncontrol;

import android.os.IBinder;
import android.os.Messenger;

/**
 * What the registry's ONEPLUS_PERMISSION_CONTROL_MANAGER entry offers.
 */
public interface IOPPermissionControlManager {
    public void isRequestPermission(boolean report);
    public void setPermissionServiceBinderProxy(IBinder messager, int userId);
    public Messenger getPermissionService(int userId);
    public void resetApplicationPermissions();
}
