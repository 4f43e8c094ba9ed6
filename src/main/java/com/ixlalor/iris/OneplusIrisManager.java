/*
 * Forwards requests to a second binder service, found by name in ServiceManager, through the same
 * lazily resolved Singleton pattern used by the display manager. Void methods pass their arguments
 * through and swallow failures. Methods that return a value start from a fallback of -1, null or
 * COLOR_TEMPERATURE_MODE_INVALID, and return it unchanged when the service is missing or the call
 * throws RemoteException. Callers must therefore treat those fallbacks as no answer rather than a
 * real result.
 */
package com.ixlalor.iris;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Singleton;
import android.util.Slog;

import java.util.Map;

public class OneplusIrisManager implements IOneplusIrisManager {
    private static final String TAG = "OneplusIrisManager";
    private static final boolean DEBUG = Build.DEBUG_ONEPLUS;
    public static final String OP_IRIS_SERVICE = "op_iris_service";
    /**
     * INVALID is the fallback that getColorTemperatureMode returns when it gets no answer. It must
     * stay distinct from MANUAL and AUTO, or a failure would read as a real mode.
     */
    public static final int COLOR_TEMPERATURE_MODE_INVALID = -1;
    public static final int COLOR_TEMPERATURE_MODE_MANUAL = 1;
    public static final int COLOR_TEMPERATURE_MODE_AUTO = 2;


    public static IOnePlusIris getDefault() {
        return SCREATOR.get();
    }

    /**
     * The lookup matches the display manager's SCREATOR but uses a separate cache for
     * OP_IRIS_SERVICE, so one service can be found while the other is not.
     */
    private static final Singleton<IOnePlusIris> SCREATOR = new Singleton<IOnePlusIris>() {
        @Override
        protected IOnePlusIris create() {
            IOnePlusIris ret = null;
            IBinder b = ServiceManager.getService(OP_IRIS_SERVICE);
            if (b == null) {
                Slog.d(TAG, "can't get service binder: IOnePlusIris");
            }
            ret = IOnePlusIris.Stub.asInterface(b);
            if (ret == null) {
                Slog.d(TAG, "can't get service interface: IOnePlusIris");
            }
            return ret;
        }
    };

    /**
     * ret is overwritten only by a successful call. A result of -1 can therefore mean no service,
     * a RemoteException, or a real -1 from the service, and callers cannot tell these apart.
     */
    public int getIrisCommand(int funcId) {
        int ret = -1;
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                ret = iris.getIrisCommand(funcId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
        return ret;
    }

    /**
     * request is handed over as is, since nothing on this side checks its content or whether it is
     * null.
     */
    public void setIrisCommand(String request) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.setIrisCommand(request);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }

    /**
     * The window info object is passed to the binder call without any checks here.
     */
    public void prepareDisplayModeChange(OpIrisWindowInfo opIrisWindowInfo) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.prepareDisplayModeChange(opIrisWindowInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }

    /**
     * Not tied to prepareDisplayModeChange on this side. If the service drops between the two
     * calls, the prepare is delivered and this post is lost.
     */
    public void postDisplayModeChange(int modeId) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.postDisplayModeChange(modeId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }

    public void notifyRecentAnimatorStatus(boolean isAnimating) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.notifyRecentAnimatorStatus(isAnimating);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }

    public void userSwitch(int userid) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.userSwitch(userid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // The missing-service warning here names the method instead of the word disconnected,
            // so a log search for the disconnected message will not find this case.
            Slog.w(TAG, "OneplusIrisService userSwitch");
        }
    }

    /**
     * Same -1 fallback as getIrisCommand. For example, asking for mode 3 with no service returns
     * -1, not 3, so a caller that wants to keep its own mode must check for -1.
     */
    public int getPreferedModeId(int modeId) {
        int ret = -1;
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                ret = iris.getPreferedModeId(modeId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
        return ret;
    }

    /**
     * Returns null, not an empty map, on failure, so callers must null-check before reading any
     * entries.
     */
    public Map<String, String> getMemcRateMap() {
        Map<String, String> ret = null;
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                ret = iris.getMemcRateMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
        return ret;
    }

    /**
     * Shares the null-on-failure rule of getMemcRateMap.
     */
    public Map<String, String> getMemcAppTypeMap() {
        Map<String, String> ret = null;
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                ret = iris.getMemcAppTypeMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
        return ret;
    }

    /**
     * null here means no service or a failed call, so callers must check for it before using the
     * string.
     */
    public String getUrl() {
        String ret = null;
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                ret = iris.getUrl();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
        return ret;
    }

    public void setColorTemperatureMode(int mode) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.setColorTemperatureMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }

    public int getColorTemperatureMode() {
        // On failure this stays COLOR_TEMPERATURE_MODE_INVALID, so comparing against that constant
        // catches both cases.
        int ret = COLOR_TEMPERATURE_MODE_INVALID;
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                ret = iris.getColorTemperatureMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
        return ret;
    }

    /**
     * value is forwarded without a range check, and nothing here ties it to the current mode.
     */
    public void setAutoColorTemperature(int value) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.setAutoColorTemperature(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }

    public void setManualColorTemperature(int value) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.setManualColorTemperature(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }

    /**
     * Only this service is told; the display manager's method of the same name must be called
     * separately.
     */
    public void screenStateChange(int state) {
        IOnePlusIris iris = getDefault();
        if (iris != null) {
            try {
                iris.screenStateChange(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusIrisService disconnected");
        }
    }
}
