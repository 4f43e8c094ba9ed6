/*
 * Relays game-vibration setup, zone data and touch events to a system binder service that it finds
 * by name through ServiceManager. A static Singleton caches the IGameVibrateService proxy. Each
 * interface method fetches that proxy, makes one remote call and returns the reply. If the service
 * is missing, the method logs a warning; if the call throws RemoteException, it prints the stack
 * trace. In both cases it then returns false, null or nothing. Because the class is also a pointer
 * event listener, each MotionEvent passed to onPointerEvent becomes one remote call. No local
 * state is kept between calls.
 */
package com.ixlalor.core.gamevibrate;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;
import android.view.MotionEvent;
import android.view.WindowManagerPolicyConstants;

/**
 * Implementing both interfaces lets a single instance be registered for pointer input and also
 * serve the manager calls.
 */
public class GameVibrateManager implements IGameVibrateManager, WindowManagerPolicyConstants.PointerEventListener{
    private static final String TAG = "GameVibrateManager";

    /**
     * This flag gates only the debug logs in init and release; warnings about a missing service
     * are logged regardless of it.
     */
    private static final boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;
    public static final String ONEPLUS_GAME_VIBRATE_SERVICE  = "game_vibrate_service";

    public static IGameVibrateService getService() {
        return CREATOR.get();
    }
    /**
     * A null from create() is not stored by android.util.Singleton, so a later getService() asks
     * ServiceManager again instead of staying disconnected.
     */
    private static final Singleton<IGameVibrateService> CREATOR = new Singleton<IGameVibrateService>() {
        protected IGameVibrateService create() {
            IBinder b = ServiceManager.getService(ONEPLUS_GAME_VIBRATE_SERVICE);
            if(null == b) {
                Log.e(TAG,"can't get service binder: GameVibrateManager");
                return null;
            }
            IGameVibrateService ret = IGameVibrateService.Stub.asInterface(b);
            if( null == ret ) {
                Log.e(TAG,"can't get service interface: GameVibrateManager");
            }
            return ret;
        }
    };

    /**
     * The package name goes to the service unchanged; with no service the call is dropped after a
     * warning and nothing is queued for a later retry.
     */
    @Override
    public void init(String packageName) {
        if( DEBUG_ONEPLUS ) Log.d(TAG, " init ");
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                service.init(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "init(), GameVibrateService disconnected");
        }
    }

    @Override
    public void release() {
        if( DEBUG_ONEPLUS ) Log.d(TAG, " release ");
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                service.release();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "release(), GameVibrateService disconnected");
        }
    }

    /**
     * The method returns from inside the try, so the final false is reached only when the service
     * is missing or the call throws.
     */
    @Override
    public boolean getGameStartFlag() {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                return service.getGameStartFlag();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "getGameStartFlag(), GameVibrateService disconnected");
        }
        return false;
    }

    @Override
    public boolean isOnlineConfigEnable() {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                return service.isOnlineConfigEnable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "isOnlineConfigEnable(), GameVibrateService disconnected");
        }
        return false;
    }

    /**
     * Returns null, not an empty array, when the service is unreachable or the call fails, so
     * callers must check for null before looping.
     */
    @Override
    public String[] getSupportedGame() {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                return service.getSupportedGame();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "getSupportedGame(), GameVibrateService disconnected");
        }
        return null;
    }

    /**
     * Both flags go in a single call, and this side stores no zone data of its own.
     */
    @Override
    public void saveZoneInfo(boolean init, boolean requestUpdate) {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                service.saveZoneInfo(init, requestUpdate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "saveZoneInfo(), GameVibrateService disconnected");
        }
    }

    /**
     * The array is sent as is, with no length or null check on this side.
     */
    @Override
    public void setZoneInfo(int[] data) {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                service.setZoneInfo(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "setZoneInfo() GameVibrateService disconnected");
        }
    }

    /**
     * A null return means the lookup or the remote call failed; otherwise the array comes straight
     * from the service.
     */
    @Override
    public int[] getZoneInfo() {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                return service.getZoneInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "getZoneInfo(), GameVibrateService disconnected");
        }
        return null;
    }

    @Override
    public void setScreenSize() {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                service.setScreenSize();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "setScreenSize(), GameVibrateService disconnected");
        }
    }

    /**
     * Each pointer event costs a Singleton lookup and one remote call, and while the service is
     * missing it logs one warning per event.
     */
    @Override
    public void onPointerEvent(MotionEvent motionEvent) {
        IGameVibrateService service = getService();
        if (service != null) {
            try {
                service.onPointerEvent(motionEvent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "onPointerEvent(), GameVibrateService disconnected");
        }
    }
}
