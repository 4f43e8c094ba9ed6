/*
 * Host patch: the maker's addition to the stock android.view.ViewRootImpl, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.view;

public final class ViewRootImpl {
    /** Set by OpScreenCompatView while the window is in 16:9 screen-compat mode. */
    boolean mIsScreenCompatMode;
    /** Touch x (landscape) or y (portrait) is shifted by mTouchOffSet in screen-compat mode. */
    boolean mForceGetX;
    boolean mForceGetY;
    int mTouchOffSet;
}
