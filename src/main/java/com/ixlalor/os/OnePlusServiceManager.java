/*
 * Wraps the system service registered as OPSERVICE, with one method per remote call. getDefault
 * resolves one proxy per process through a Singleton and repeats the ServiceManager lookup on each
 * call until it gets a non-null result. Each service call fetches that proxy and forwards its
 * arguments, and it never rethrows a RemoteException. A missing service logs a warning, a remote
 * failure prints a stack trace, and the method then falls back to a fixed default. That default
 * differs from method to method, so callers must know each one's sentinel value.
 */
package com.ixlalor.os;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

import com.ixlalor.appboot.AppControlMode;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.highpower.HighPowerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for {@link IOnePlusService} manager.
 */
public class OnePlusServiceManager implements IOnePlusServiceManager {
    private static final String TAG = "OnePlusServiceManager";
    /**
     * Service name passed to ServiceManager.getService in CREATOR.
     */
    public static final String OPSERVICE = "opservice";

    private static final boolean DEBUG = Build.DEBUG_ONEPLUS;

    public  OnePlusServiceManager() {

    }

    /**
     * Returns null while the service cannot be found, so code outside this class must check for
     * null before using the result.
     */
    public static IOnePlusService getDefault() {
        return CREATOR.get();
    }

    private static final Singleton<IOnePlusService> CREATOR = new Singleton<IOnePlusService>() {
        @Override
        protected IOnePlusService create() {
            IOnePlusService ret = null;
            IBinder b = ServiceManager.getService(OPSERVICE);
            // Returning early skips asInterface when there is no binder. Because Singleton does
            // not keep a null, the next getDefault repeats the lookup.
            if (null == b) {
                Log.e(TAG, "can't get service binder: OnePlusServiceManager");
                return ret;
            }
            ret = IOnePlusService.Stub.asInterface(b);
            if (null == ret) {
                Log.e(TAG, "can't get service interface: OnePlusServiceManager");
            }
            return ret;
        }
    };

    /**
     * Returns a fresh empty ArrayList when the service is missing and when the call throws, so on
     * those paths callers can iterate without a null check. Whatever list the service itself
     * returns is passed through as is.
     */
    public List<HighPowerApp> getBgPowerHungryList() {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                return service.getBgPowerHungryList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
        return new ArrayList<HighPowerApp>();
    }

    public void stopBgPowerHungryApp(String pkg, int powerLevel) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.stopBgPowerHungryApp(pkg, powerLevel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    /**
     * Unlike getBgPowerHungryList, this returns null rather than an empty list on both failure
     * paths.
     */
    @Override
    public List<AppControlMode> getAllAppControlModes(int mode) {
        IOnePlusService s = getDefault();
        if (null == s) {
            Log.w(TAG, "opservice disconnected");
            return null;
        }
        try {
            return s.getAllAppControlModes(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The return codes separate the two failures: -1 when no service is bound and -2 when the
     * remote call throws. For example, getAppControlMode("pkg", 0) before the service registers
     * yields -1; if the call raises a RemoteException, it yields -2.
     */
    @Override
    public int getAppControlMode(String packageName, int mode) {
        IOnePlusService s = getDefault();
        if (null == s) {
            Log.w(TAG, "opservice disconnected");
            return -1;
        }
        try {
            return s.getAppControlMode(packageName, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Uses the same -1 (no service) and -2 (remote failure) convention as getAppControlMode.
     */
    @Override
    public int setAppControlMode(String packageName, int mode, int value) {
        IOnePlusService s = getDefault();
        if (null == s) {
            Log.w(TAG, "opservice disconnected");
            return -1;
        }
        try {
            return s.setAppControlMode(packageName, mode, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Here both failure paths return -1, so a caller cannot tell a missing service from a failed
     * call.
     */
    @Override
    public int getAppControlState(int mode) {
        IOnePlusService s = getDefault();
        if (null == s) {
            Log.w(TAG, "opservice disconnected");
            return -1;
        }
        try {
            return s.getAppControlState(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns -1 for both failures, like getAppControlState.
     */
    @Override
    public int setAppControlState(int mode, int on) {
        IOnePlusService s = getDefault();
        if (null == s) {
            Log.w(TAG, "opservice disconnected");
            return -1;
        }
        try {
            return s.setAppControlState(mode, on);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A failure of either kind reads as "not in the list", so a caller that acts only on true
     * takes the unlisted path.
     */
    @Override
    public boolean isInConfigList(int type, String verifyStr) {
        IOnePlusService s = getDefault();
        if (null == s) {
            Log.w(TAG, "opservice disconnected");
            return false;
        }
        try {
            return s.isInConfigList(type, verifyStr);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false on either failure, the boolean default used throughout this class.
     */
    public boolean isInSpecialTesting() {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                return service.isInSpecialTesting();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
        return false;
    }

    /**
     * The caller gets no signal whether the event arrived, since both failure paths only log or
     * print.
     */
    public void flingEvent(String pkgName, int duration) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.flingEvent(pkgName, duration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    public void resume(String reason) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.resume(reason);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    public void updateVelocity(String pkgName, float currVelocity, double distance) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.updateVelocity(pkgName, currVelocity, distance);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    /**
     * Returns 0 when the service is absent or throws, which a caller cannot tell apart from a
     * configured value of 0.
     */
    public int getDynamicVsyncConfig(String pkgName) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                return service.getDynamicVsyncConfig(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
        return 0;
    }

    /**
     * Start and stop notes are sent independently. If the service is unavailable for one call of a
     * pair, it never sees that call, and nothing here retries it.
     */
    public void noteStartVideo(int uid, int pid) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.noteStartVideo(uid, pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    public void noteStopVideo(int uid, int pid) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.noteStopVideo(uid, pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    public void noteStartAudio(int uid, int pid) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.noteStartAudio(uid, pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    public void noteStopAudio(int uid, int pid) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.noteStopAudio(uid, pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    public void noteBluetoothConnectedChanged(String packageName, boolean using) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.noteBluetoothConnectedChanged(packageName, using);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    public void noteRfcommSocketToServiceRecord(int uid, int pid) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.noteRfcommSocketToServiceRecord(uid, pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
    }

    /**
     * Returns false on failure, so the feature reads as disabled whenever the service cannot
     * answer.
     */
    public boolean checkPreLoadCacheEnable(String packageName) {
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                return service.checkPreLoadCacheEnable(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "opservice disconnected");
        }
        return false;
    }

    /**
     * If the service is missing at registration time the listener is dropped and never registered
     * later, so callers must register again once the service is available.
     */
    public void registerFrontActivityListener(IFrontListener listener){
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.registerFrontActivityListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            Log.w(TAG, "opservice disconnected");
        }
    }

    /**
     * Unregistering while disconnected only logs, so the remote side may keep a listener that was
     * registered earlier.
     */
    public void unregisterFrontActivityListener(IFrontListener listener){
        IOnePlusService service = getDefault();
        if (service != null) {
            try {
                service.unregisterFrontActivityListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            Log.w(TAG, "opservice disconnected");
        }
    }
}
