/*
 * Adds View overloads to the binder calls: setRefreshRate(View, int) and updateScenario(View, int)
 * name the window by one of its views instead of a token or a bare flag.
 */
package com.ixlalor.android.screenmode;

import android.os.IBinder;
import android.view.View;

/**
 * What the registry's ONEPLUS_SCREENMODE_MANAGER entry offers: refresh-rate and full-screen
 * requests for a window, given by its token or by one of its views.
 */
public interface IOpScreenModeManager {
    public void setRefreshRate(IBinder token, int rate);
    public void setRefreshRate(View view, int rate);
    public void updateScenario(int fullScreen);
    public void updateScenario(View view, int viewStatus);
}
