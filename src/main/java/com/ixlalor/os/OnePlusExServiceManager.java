/*
 * Lazily resolves the service registered under EXSERVICE and forwards bug-report dump requests to
 * it. A null binder returns before asInterface is reached, and the Singleton keeps repeating the
 * lookup on later calls until it gets a non-null proxy.
 */
package com.ixlalor.os;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

public class OnePlusExServiceManager implements IOnePlusExServiceManager {

    private static final String TAG = "OnePlusExServiceManager";
    public static final String EXSERVICE = "OnePlusExService";
    private static boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;

    public OnePlusExServiceManager() {
    }

    public static IOnePlusExService getDefault() {
        return sCREATOR.get();
    }

    private static final Singleton<IOnePlusExService> sCREATOR = new Singleton<IOnePlusExService>() {
        @Override
        protected IOnePlusExService create() {
            IOnePlusExService ret = null;
            IBinder b = ServiceManager.getService(EXSERVICE);
            if (null == b) {
                Log.e(TAG, "can't get service binder: OnePlusExServiceManager");
                return ret;
            }
            ret = IOnePlusExService.Stub.asInterface(b);
            if (null == ret) {
                Log.e(TAG, "can't get service interface: OnePlusExServiceManager");
            }
            return ret;
        }
    };

    /**
     * No failure reaches the caller: a missing service only logs a warning, and a RemoteException
     * is printed and dropped. The dump request can therefore be lost without notice.
     */
    public void dumpLightBugreport(String tag) {
        IOnePlusExService service = getDefault();
        if (service != null) {
            try {
                service.dumpLightBugreport(tag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OnePlusExService disconnected");
        }
    }


}
