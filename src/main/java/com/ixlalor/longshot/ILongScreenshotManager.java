/*
 * Declares the binder contract for the long screenshot service. It starts and stops a capture,
 * registers listeners and queries the mode and state flags. It also takes scroll positions, scroll
 * view bounds and window layer changes from the app side. Configuration comes back as one string
 * from getConfigValues, and dumpViewInfo hands a string along with an IViewPropCallback. A service
 * object extends Stub so its constructor attaches it under DESCRIPTOR, and asInterface returns
 * that object or null.
 */
package com.ixlalor.longshot;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the service registered as OpLongScreenshotManager.LONGSCREENSHOT_SERVICE.
 */
public interface ILongScreenshotManager extends IInterface {
    void takeLongshot(boolean statusBarVisible, boolean navBarVisible) throws RemoteException;

    void registerLongshotListener(ILongScreenshotListener listener) throws RemoteException;

    void unregisterLongshotListener(ILongScreenshotListener listener) throws RemoteException;

    void notifyLongshotScroll(boolean isOverScroll) throws RemoteException;

    boolean isLongshotMoveState() throws RemoteException;

    boolean isLongshotHandleState() throws RemoteException;

    boolean isLongshotMode() throws RemoteException;

    void notifyScrollViewTop(int viewTop) throws RemoteException;

    void onUnscrollableView() throws RemoteException;

    /**
     * Takes the new then old scroll offsets, in the same order as View.onScrollChanged.
     */
    void notifyLongshotScrollChanged(int x, int y, int oldx, int oldy) throws RemoteException;

    /**
     * The token identifies the window whose layer changed.
     */
    void notifyWindowLayerChange(IBinder windowToken) throws RemoteException;

    /**
     * Reports the vertical bounds found for a scroll view along with an int kind for it.
     */
    void notifyScrollViewSearchComplete(int top, int bottom, int scrollViewType)
            throws RemoteException;

    void stopLongshot(int stop) throws RemoteException;

    void dumpViewInfo(String info, IViewPropCallback listener) throws RemoteException;

    String getConfigValues() throws RemoteException;

    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements ILongScreenshotManager {
        public static final String DESCRIPTOR = "com.ixlalor.longshot.ILongScreenshotManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static ILongScreenshotManager asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            return (ILongScreenshotManager) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
