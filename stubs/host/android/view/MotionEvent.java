/*
 * Host patch: the maker's addition to the stock android.view.MotionEvent, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.view;

public final class MotionEvent {
    /** The screen-compat touch shift copied from the window by OpScreenCompatView.updateEvent. */
    boolean mForceGetX;
    boolean mForceGetY;
    int mTouchOffSet;
}
