/*
 * Host patch: the maker's addition to the stock android.view.ViewRootImpl, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.view;

import java.util.ArrayList;

public final class ViewRootImpl {
    /**
     * Names ("className-identityHash") of the views in this window that asked OpScreenModeManager
     * for refresh rate 1; the window asks for 1 while the list is not empty.
     */
    public final ArrayList<String> mScreenModeView = new ArrayList<>();

    /** The force dark config sent by the force dark manager; null until the first one. */
    OpViewRootConfigHolder mOpViewRootConfigHolder;

    public OpViewRootConfigHolder opGetViewRootConfigHolder() {
        return mOpViewRootConfigHolder;
    }

    public void onReceiveOpConfig(OpViewRootConfigHolder config, boolean b) {
        mOpViewRootConfigHolder = config;
    }

    /** Re-runs the stock force dark decision of this root. */
    public void opUpdateForceDarkMode() {
        // The stub's updateForceDarkMode is empty, so this changes nothing here; the stock one
        // re-applies force dark to the renderer.
        updateForceDarkMode();
    }

    // Stock member (placeholder; the stock body stays).
    private void updateForceDarkMode() {
    }

    /** Set by OpScreenCompatView while the window is in 16:9 screen-compat mode. */
    boolean mIsScreenCompatMode;
    /** Touch x (landscape) or y (portrait) is shifted by mTouchOffSet in screen-compat mode. */
    boolean mForceGetX;
    boolean mForceGetY;
    int mTouchOffSet;
}
