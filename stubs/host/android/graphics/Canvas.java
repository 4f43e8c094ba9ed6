/*
 * Host patch: the maker's addition to the stock android.graphics.Canvas, as a stand-in (merged into
 * the framework jar by stubs/host/HostPatch.java).
 */
package android.graphics;

public class Canvas extends BaseCanvas {
    int mOpSWForceDarkEnable;

    /** Marks the canvas for software force dark processing of its draws. */
    public void setOpSWForceDarkEnable(int enable) {
        mOpSWForceDarkEnable = enable;
    }

    public int getOpSWForceDarkEnable() {
        return mOpSWForceDarkEnable;
    }
}
