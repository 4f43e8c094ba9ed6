package com.ixlalor.longshot;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's long screenshot service behind "oneplus_longshot_manager_service"
 * (OpLongScreenshotManager). It keeps the capture state (mode, move, handle), the listeners and
 * the scroll reports it is sent; config is the configuration string a test fills. With dead set,
 * every call throws DeadObjectException, as a died service process would.
 */
public class LongScreenshotManagerStandIn extends ILongScreenshotManager.Stub {
    /** One object for the whole JVM: a manager keeps the first service object it finds. */
    public static final LongScreenshotManagerStandIn INSTANCE = new LongScreenshotManagerStandIn();

    public boolean mode;
    public boolean move;
    public boolean handle;
    public boolean statusBarVisible;
    public boolean navBarVisible;
    public final List<ILongScreenshotListener> listeners = new ArrayList<>();
    public int viewTop;
    public boolean unscrollable;
    public final List<List<Integer>> scrollChanges = new ArrayList<>();
    public IBinder lastToken;
    public final List<List<Integer>> searchResults = new ArrayList<>();
    public int lastStop;
    public final List<String> viewInfos = new ArrayList<>();
    public String config;
    public boolean dead;

    /** Clears the shared object and registers it under the service name. */
    public static LongScreenshotManagerStandIn register() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OpLongScreenshotManager.LONGSCREENSHOT_SERVICE,
                ILongScreenshotManager.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        mode = false;
        move = false;
        handle = false;
        statusBarVisible = false;
        navBarVisible = false;
        listeners.clear();
        viewTop = 0;
        unscrollable = false;
        scrollChanges.clear();
        lastToken = null;
        searchResults.clear();
        lastStop = 0;
        viewInfos.clear();
        config = null;
        dead = false;
    }

    public void takeLongshot(boolean statusBarVisible, boolean navBarVisible)
            throws RemoteException {
        checkAlive();
        mode = true;
        handle = false;
        this.statusBarVisible = statusBarVisible;
        this.navBarVisible = navBarVisible;
    }

    public void registerLongshotListener(ILongScreenshotListener listener) throws RemoteException {
        checkAlive();
        listeners.add(listener);
    }

    public void unregisterLongshotListener(ILongScreenshotListener listener)
            throws RemoteException {
        checkAlive();
        listeners.remove(listener);
    }

    public void notifyLongshotScroll(boolean isOverScroll) throws RemoteException {
        checkAlive();
        move = !isOverScroll;
    }

    public boolean isLongshotMoveState() throws RemoteException {
        checkAlive();
        return move;
    }

    public boolean isLongshotHandleState() throws RemoteException {
        checkAlive();
        return handle;
    }

    public boolean isLongshotMode() throws RemoteException {
        checkAlive();
        return mode;
    }

    public void notifyScrollViewTop(int viewTop) throws RemoteException {
        checkAlive();
        this.viewTop = viewTop;
    }

    public void onUnscrollableView() throws RemoteException {
        checkAlive();
        unscrollable = true;
    }

    public void notifyLongshotScrollChanged(int x, int y, int oldx, int oldy)
            throws RemoteException {
        checkAlive();
        scrollChanges.add(Arrays.asList(x, y, oldx, oldy));
    }

    public void notifyWindowLayerChange(IBinder windowToken) throws RemoteException {
        checkAlive();
        lastToken = windowToken;
    }

    public void notifyScrollViewSearchComplete(int top, int bottom, int scrollViewType)
            throws RemoteException {
        checkAlive();
        searchResults.add(Arrays.asList(top, bottom, scrollViewType));
        handle = true;
    }

    public void stopLongshot(int stop) throws RemoteException {
        checkAlive();
        mode = false;
        move = false;
        lastStop = stop;
    }

    public void dumpViewInfo(String info, IViewPropCallback listener) throws RemoteException {
        checkAlive();
        viewInfos.add(info);
    }

    public String getConfigValues() throws RemoteException {
        checkAlive();
        return config;
    }

    void checkAlive() throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
    }
}
