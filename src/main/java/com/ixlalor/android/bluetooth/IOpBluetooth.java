/*
 * Declares two calls of a Bluetooth binder service, a ready notice and an enable report carrying a
 * reason and the caller's package, and the Stub base that the service object extends.
 */
package com.ixlalor.android.bluetooth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the service registered as OpBluetoothManagerBase.ONEPLUS_BLUETOOTH_SERVICE.
 */
public interface IOpBluetooth extends IInterface {
    boolean systemReady() throws RemoteException;

    boolean reportEnableInfo(boolean enable, int reason, String packageName) throws RemoteException;

    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements IOpBluetooth {
        public static final String DESCRIPTOR = "com.ixlalor.android.bluetooth.IOpBluetooth";

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets asInterface find it again
            // through queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static IOpBluetooth asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            // queryLocalInterface gives null when nothing is attached under this descriptor, so
            // callers must handle null even for a non-null binder.
            return (IOpBluetooth) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
