package com.ixlalor.android.bluetooth;

import android.os.DeadObjectException;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's Bluetooth service behind "oneplus_bluetooth_service"
 * (OpBluetoothManagerBase). It records the ready signal and each enable report (enable, reason,
 * package). With dead set, every call throws DeadObjectException, as a died service process would.
 */
public class OpBluetoothStandIn extends IOpBluetooth.Stub {
    /** One object for the whole JVM: a manager keeps the first service object it finds. */
    public static final OpBluetoothStandIn INSTANCE = new OpBluetoothStandIn();

    public boolean ready;
    public final List<List<Object>> enableLog = new ArrayList<>();
    public boolean dead;

    /** Clears the shared object and registers it under the service name. */
    public static OpBluetoothStandIn register() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OpBluetoothManagerBase.ONEPLUS_BLUETOOTH_SERVICE,
                IOpBluetooth.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        ready = false;
        enableLog.clear();
        dead = false;
    }

    public boolean systemReady() throws RemoteException {
        checkAlive();
        ready = true;
        return true;
    }

    public boolean reportEnableInfo(boolean enable, int reason, String packageName)
            throws RemoteException {
        checkAlive();
        enableLog.add(Arrays.<Object>asList(enable, reason, packageName));
        return true;
    }

    void checkAlive() throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
    }
}
