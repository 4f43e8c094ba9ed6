/*
 * Forwards power-state notices and a whitelist query to the binder service registered as
 * "powercontrol". The proxy is looked up lazily and shared by all instances through a static
 * Singleton. Each forwarding method fetches it with getDefault and logs a warning and skips the
 * call when it is null. A RemoteException is printed and swallowed. acquireNetworkTemp makes no
 * call at all.
 */
package com.ixlalor.android.power;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

public class OpPowerControllerManager implements IOpPowerControllerManager {

    private static final String TAG = "OpPowerController";
    private static final boolean DEBUG = Build.DEBUG_ONEPLUS;
    /**
     * Key passed to ServiceManager.getService when the proxy is created.
     */
    public static final String ONEPLUS_POWER_CONTROLLER = "powercontrol";

    public static IOpPowerController getDefault() {
        return sCREATOR.get();
    }

    /**
     * android.util.Singleton keeps create()'s result only when it is non-null, so while the
     * service is missing each getDefault call looks it up again.
     */
    private static final Singleton<IOpPowerController> sCREATOR =
            new Singleton<IOpPowerController>() {
        protected IOpPowerController create() {
            IOpPowerController ret = null;

            IBinder b = ServiceManager.getService(ONEPLUS_POWER_CONTROLLER);
            if (b == null) {
                Log.e(TAG, "can't get service binder: "+TAG);
            }

            ret = IOpPowerController.Stub.asInterface(b);
            if (ret == null) {
                Log.e(TAG, "can't get service interface: "+TAG);
            }

            return ret;
        }
    };

    public void acquireNetworkTemp() {

    };

    public void inform1stLightIdle() {
        // Logged at warning level on every call, whether or not the service is reached.
        Log.w(TAG, "===inform1stLightIdle===");

        IOpPowerController service = getDefault();
        if (service != null) {
            try {
                service.inform1stLightIdle();
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OpPowerController disconnected");
        }
    }

    public void informDeviceActive() {
        Log.w(TAG, "===informDeviceActive===");

        IOpPowerController service = getDefault();
        if (service != null) {
            try {
                service.informDeviceActive();
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OpPowerController disconnected");
        }
    }

    public boolean isOemDeviceIdleWhitelist(String packageName) {
        Log.w(TAG, "===isOemDeviceIdleWhitelist===");

        IOpPowerController service = getDefault();
        if (service != null) {
            try {
                return service.isOemDeviceIdleWhitelist(packageName);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OpPowerController disconnected");
        }

        // Reached when the service is absent or the call throws, so a caller cannot tell this from
        // a false answer given by the service.
        return false;
    }
}
