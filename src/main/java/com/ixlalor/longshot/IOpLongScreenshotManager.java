/*
 * Mirrors ILongScreenshotManager call for call, without RemoteException. An implementation that
 * forwards to the binder must catch failures and choose the boolean or string to return when the
 * service cannot answer.
 */
package com.ixlalor.longshot;

import android.os.IBinder;

/**
 * OpLongScreenshotManager: the registry entry ONEPLUS_LONGSCREENSHOT as the framework calls it.
 */
public interface IOpLongScreenshotManager {
    void takeLongshot(boolean statusBarVisible, boolean navBarVisible);

    void registerLongshotListener(ILongScreenshotListener listener);

    void unregisterLongshotListener(ILongScreenshotListener listener);

    void notifyLongshotScroll(boolean isOverScroll);

    /**
     * These queries return plain booleans, so a caller cannot tell a false answer from a fallback
     * value.
     */
    boolean isLongshotMoveState();

    boolean isLongshotHandleState();

    boolean isLongshotMode();

    void notifyScrollViewTop(int viewTop);

    void onUnscrollableView();

    void notifyLongshotScrollChanged(int x, int y, int oldx, int oldy);

    void notifyWindowLayerChange(IBinder windowToken);

    void notifyScrollViewSearchComplete(int top, int bottom, int scrollViewType);

    void stopLongshot(int stop);

    void dumpViewInfo(String info, IViewPropCallback listener);

    String getConfigValues();
}
