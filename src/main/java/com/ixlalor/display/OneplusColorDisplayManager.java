/*
 * Forwards display color requests from callers to a binder service that is looked up by name in
 * ServiceManager. A single static Singleton resolves the service interface on first use, and
 * getDefault() returns that shared object to every instance method, so all instances of the class
 * reach the same service. Each public method fetches the interface and passes its arguments
 * through unchanged. A missing service becomes a log warning and a RemoteException becomes a
 * printed stack trace, never a thrown exception. As a result, callers never learn whether a
 * request arrived.
 */
package com.ixlalor.display;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Singleton;
import android.util.Slog;

/**
 * Instances hold no fields of their own, since all state is the static Singleton. Any number can
 * be created and they behave identically.
 */
public class OneplusColorDisplayManager implements IOneplusColorDisplayManager {
    private static final String TAG = "OneplusColorDisplayManager";
    private static final boolean DEBUG = Build.DEBUG_ONEPLUS;
    /**
     * Name passed to ServiceManager.getService in create(); it must match the name the service
     * registers under exactly, or every lookup finds nothing and every method below only logs a
     * warning.
     */
    public static final String ONEPLUS_COLOR_DISPLAY = "oneplus_colordisplay_service";

    /**
     * Returns the cached interface, or null when the lookup failed. Each method below calls this
     * afresh instead of keeping the result, so a lookup that later succeeds takes effect on the
     * next call.
     */
    public static IOneplusColorDisplay getDefault() {
        return SCREATOR.get();
    }

    /**
     * android.util.Singleton runs create() under a lock on the first get() and keeps the result.
     * It only stores a non-null value, so a failed lookup is repeated on the next get() instead of
     * being remembered.
     */
    private static final Singleton<IOneplusColorDisplay> SCREATOR = new Singleton<IOneplusColorDisplay>() {
        @Override
        protected IOneplusColorDisplay create() {
            IOneplusColorDisplay ret = null;
            // getService gives null when nothing is registered under the name at the moment of the
            // call, for instance when this runs before the service has been added.
            IBinder b = ServiceManager.getService(ONEPLUS_COLOR_DISPLAY);
            // A null binder is only logged, with no early return, so it still reaches asInterface
            // and the result check below decides what comes back.
            if (b == null) {
                Slog.d(TAG, "can't get service binder: IOneplusColorDisplay");
            }
            // Yields the local object when the service lives in the caller's process. There is no
            // proxy, so a binder from another process yields null.
            ret = IOneplusColorDisplay.Stub.asInterface(b);
            // A null here is what getDefault() returns, which sends every forwarding method into
            // its warning branch.
            if (ret == null) {
                Slog.d(TAG, "can't get service interface: IOneplusColorDisplay");
            }
            return ret;
        }
    };

    /**
     * Pattern shared by every method in this class: the int goes through with no range check, and
     * a RemoteException is printed via printStackTrace and dropped. A missing service only logs,
     * so the void return gives the caller no sign of failure.
     */
    public void adjustLightColorGamut(int lightColorGamut) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.adjustLightColorGamut(lightColorGamut);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * Both arguments are forwarded in their given order. No mode value is validated here, so an
     * out-of-range mode reaches the service as is.
     */
    public void setColorGamutMode(int mode, boolean forceUpdateEVFTMode) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setColorGamutMode(mode, forceUpdateEVFTMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * No previous value is kept on this side, so repeated calls with the same flag are each sent
     * rather than filtered as duplicates.
     */
    public void setMediaCodecState(boolean enable) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setMediaCodecState(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * If the service is absent when this runs, the status is lost rather than queued, and nothing
     * resends it once the service appears.
     */
    public void notifyCameraStatus(boolean isCameraOpen) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.notifyCameraStatus(isCameraOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * Sends no value; any setting applied comes entirely from the service side.
     */
    public void setColorTemperature() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setColorTemperature();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * The boolean passes straight through, so turning the feature off is this same call with
     * false.
     */
    public void setGrayColorActivated(boolean enable) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setGrayColorActivated(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void setColorBalanceActivated(boolean enable) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setColorBalanceActivated(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * These transition calls take no arguments, and no order between them is enforced here. Each
     * is sent the moment it is made, whatever was sent before.
     */
    public void setColorBalance2GrayColor() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setColorBalance2GrayColor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void setGrayColor2ColorBalance() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setGrayColor2ColorBalance();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * mode is forwarded unvalidated, like the other int arguments in this class.
     */
    public void disableColor(int mode) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.disableColor(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void screenColorModeChange() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.screenColorModeChange();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * OneplusIrisManager.screenStateChange forwards to a different service, and neither manager
     * calls the other. A caller that wants both services told must call both.
     */
    public void screenStateChange(int state) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.screenStateChange(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * No-argument trigger: success or failure is visible only in the log, not to the caller.
     */
    public void onDCEnable() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.onDCEnable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void setNightBrightness() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setNightBrightness();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * Nothing on this side retries a request that failed earlier, so calling a method again is the
     * only way to resend.
     */
    public void recoverOneplusColorMatrix() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.recoverOneplusColorMatrix();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void setCustomColorTemperature() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setCustomColorTemperature();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * The paper color transitions follow the same pattern as the gray color ones above. Each is an
     * independent call with no check of which mode is current.
     */
    public void setPaperColor2GrayColor() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setPaperColor2GrayColor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void setGrayColor2PaperColor() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setGrayColor2PaperColor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * enable is passed through unchanged, and false is sent the same way as true.
     */
    public void setPaperColorActivated(boolean enable) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setPaperColorActivated(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * No ordering with setPaperColorActivated is enforced; callers must sequence these calls
     * themselves if the service needs a particular order.
     */
    public void setColorBalance2PaperColor() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setColorBalance2PaperColor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void setPaperColor2ColorBalance() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setPaperColor2ColorBalance();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * userId is forwarded unchecked, and this class keeps no record of the current user.
     */
    public void notifySetUp(int userId) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.notifySetUp(userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void disablelightSensor() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.disablelightSensor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * The boolean is forwarded as given, with no state cached here to compare against.
     */
    public void updateAutoAssertiveDisplayStatus(boolean enable) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.updateAutoAssertiveDisplayStatus(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * This call and exitGoogleMatrix are not paired on this side. If the service is reachable for
     * one and not the other, only the reachable one is delivered and the other is dropped, not
     * queued.
     */
    public void enterGoogleMatrix() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.enterGoogleMatrix();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * Sent on each call, even when the value has not changed since the previous call.
     */
    public void notifyQSExpanded(boolean enable) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.notifyQSExpanded(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    public void exitGoogleMatrix() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.exitGoogleMatrix();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * id goes through unchecked, so an unknown id reaches the service unchanged.
     */
    public void setActiveModesId(int id) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setActiveModesId(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * Takes no arguments, like the other trigger methods, and fails silently in the same two ways.
     */
    public void resumeColorMode() {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.resumeColorMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }

    /**
     * way is a plain boolean handed to the service, with no meaning assigned to it here.
     */
    public void setExitFingerPrintModeWay(boolean way) {
        IOneplusColorDisplay cd = getDefault();
        if (cd != null) {
            try {
                cd.setExitFingerPrintModeWay(way);
            } catch (RemoteException e){
                e.printStackTrace();
            }
        } else {
            Slog.w(TAG, "OneplusColorDisplay disconnected");
        }
    }
}
