/*
 * Declares the binder contract for the permission control service. It sets a request-permission
 * report flag, stores and fetches a per-user permission service binder, and resets app
 * permissions. A service object extends Stub, whose constructor attaches it under DESCRIPTOR, and
 * asInterface returns that local object or null.
 */
package com.ixlalor.permissioncontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the "oneplus_permission_control_service" system service.
 */
public interface IOPPermissionControl extends IInterface {
    void isRequestPermission(boolean report) throws RemoteException;
    /**
     * The binder is passed and returned raw per userId; IOPPermissionControlManager offers the
     * getter as a Messenger instead.
     */
    void setPermissionServiceBinderProxy(IBinder messager, int userId) throws RemoteException;
    IBinder getPermissionService(int userId) throws RemoteException;
    void resetApplicationPermissions() throws RemoteException;

    /** Base of the service side; a client reaches the local object behind the binder. */
    public static abstract class Stub extends Binder implements IOPPermissionControl {
        public static final String DESCRIPTOR = "com.ixlalor.permissioncontrol.IOPPermissionControl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that carries no local IOPPermissionControl. */
        public static IOPPermissionControl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IOPPermissionControl) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
