/*
 * Declares three power calls of a binder service, a first light idle notice, a device active
 * notice and a whitelist check by package name, plus the Stub base that a service object extends.
 */
package com.ixlalor.android.power;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the service registered as OpPowerControllerManager.ONEPLUS_POWER_CONTROLLER.
 */
public interface IOpPowerController extends IInterface {
    void inform1stLightIdle() throws RemoteException;

    void informDeviceActive() throws RemoteException;

    boolean isOemDeviceIdleWhitelist(String packageName) throws RemoteException;

    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements IOpPowerController {
        public static final String DESCRIPTOR = "com.ixlalor.android.power.IOpPowerController";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface hand back this same object for
            // its binder.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static IOpPowerController asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            // queryLocalInterface gives null when no object is attached under this descriptor, so
            // a non-null binder can still give a null result.
            return (IOpPowerController) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
