/*
 * Forwards permission-control calls to a system service that is looked up by name in the service
 * manager. Each public method fetches the shared binder interface through getDefault() and makes
 * one remote call on it. The interface is built on first use by the Singleton and then held there.
 * When the interface is null, each method logs a warning and does nothing. A RemoteException is
 * printed, not thrown, so a caller only sees failure as a null return from getPermissionService.
 */
package com.ixlalor.permissioncontrol;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

/**
 * @hide
 */
public class OPPermissionControlManager implements IOPPermissionControlManager{

    private static final String TAG = "OPPermissionControlManager";

    public void isRequestPermission(boolean report) {
        IOPPermissionControl service = getDefault();
        if(service!=null){
            try {
                service.isRequestPermission(report);
            } catch(RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OPPermissionControlService disconnected");
        }
    }

    /**
     * Hands the binder and user id to the service exactly as given; no check is made on either one
     * here.
     */
    public void setPermissionServiceBinderProxy(IBinder messager, int userId) {
        IOPPermissionControl service = getDefault();
        if(service!=null){
            try {
                service.setPermissionServiceBinderProxy(messager, userId);
            } catch(RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OPPermissionControlService disconnected");
        }
    }
    
    /**
     * Returns a Messenger wrapping the binder that the service holds for userId, so the caller can
     * send messages to it. Returns null when the service is absent, when it has no binder, or when
     * the remote call fails.
     */
    public Messenger getPermissionService(int userId) {
        IOPPermissionControl service = getDefault();
        if(service!=null){
            try {
                // A service with nothing registered for this user gives null, and that is returned
                // as null rather than wrapped.
                IBinder binder = service.getPermissionService(userId);
                if (binder == null) {
                    return null;
                }
                return new Messenger(binder);
            } catch(RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OPPermissionControlService disconnected");
        }
        return null;
    }

    public void resetApplicationPermissions() {
        IOPPermissionControl service = getDefault();
        if(service!=null){
            try {
                service.resetApplicationPermissions();
            } catch(RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OPPermissionControlService disconnected");
        }
    }

    /**
     * Key under which the service is registered with ServiceManager; create() looks the binder up
     * by this name.
     */
    public static final String ONEPLUS_PERMISSION_CONTROL_SERVICE = "oneplus_permission_control_service";
    /**
     * Gives the interface held by sCREATOR. The result is null if the lookup or the cast failed.
     * Every instance method checks it before use.
     */
    public static IOPPermissionControl getDefault() {
        return sCREATOR.get();
    }
    private static final Singleton<IOPPermissionControl> sCREATOR =
            new Singleton<IOPPermissionControl>() {
        @Override
        protected IOPPermissionControl create() {
            // Works in two steps: it finds the raw binder by name, then converts it with
            // Stub.asInterface. Either failure is logged at error level and null is returned.
            IOPPermissionControl ret = null;
            IBinder b = ServiceManager.getService(ONEPLUS_PERMISSION_CONTROL_SERVICE);
            if (null == b) {
                Log.e(TAG , "can't get service binder: OPPermissionControlManager");
                return ret;
            }

            ret = IOPPermissionControl.Stub.asInterface(b);
            if (null == ret) {
                Log.e(TAG , "can't get service interface: OPPermissionControlManager");
            }
            return ret;
        }
    };
}
