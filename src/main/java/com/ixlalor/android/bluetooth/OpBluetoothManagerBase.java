/*
 * Finds a binder service by name, wraps it as `IOpBluetooth` and forwards two calls to it. A
 * shared `Singleton` builds the wrapper on first use. Each public method returns false when the
 * service is unavailable or the remote call throws.
 */
package com.ixlalor.android.bluetooth;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

public class OpBluetoothManagerBase implements IOpBluetoothManager {
    private static final String TAG = "OpBluetoothManagerBase";
    private static final boolean DEBUG = true;
    public static final String ONEPLUS_BLUETOOTH_SERVICE = "oneplus_bluetooth_service";

    /**
     * `android.util.Singleton` keeps the first non-null result of `create`. A null result is not
     * kept, so a later `getDefault` tries the lookup again.
     */
    private static final Singleton<IOpBluetooth> CREATOR =
            new Singleton<IOpBluetooth>() {
                @Override
                protected IOpBluetooth create() {
                    IOpBluetooth ret = null;
                    IBinder binder = null;
                    // The do/while(false) lets each `break` skip the remaining steps, so any
                    // failed step returns null.
                    do {
                        binder = ServiceManager.getService(ONEPLUS_BLUETOOTH_SERVICE);
                        if (null == binder) {
                            Log.e(TAG, "can't get service binder: " + ONEPLUS_BLUETOOTH_SERVICE);
                            break;
                        }
                        ret = IOpBluetooth.Stub.asInterface(binder);
                        if (null == ret) {
                            Log.e(TAG, "can't get service interface: IOpBluetooth");
                            break;
                        }
                    } while(false);
                    return ret;
                }
            };

    /**
     * May return null when the service is not registered or the binder cannot be converted.
     */
    public static IOpBluetooth getDefault() {
        return CREATOR.get();
    }

    public boolean systemReady() {
        IOpBluetooth service = getDefault();
        if (service != null) {
            try {
                return service.systemReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Log.w(TAG,"OpBluetoothManagerBase disconnected");
        }
        // False covers both a missing service and a failed call, so callers cannot tell the two
        // apart.
        return false;
    }

    public boolean reportEnableInfo(boolean enable, int reason, String packageName) {
        IOpBluetooth service = getDefault();
        if (service != null) {
            try {
                return service.reportEnableInfo(enable, reason,packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Log.w(TAG,"OpBluetoothManagerBase disconnected");
        }
        return false;
    }
}
