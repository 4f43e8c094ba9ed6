/*
 * Host patch: the maker's addition to the stock android.graphics.Bitmap, as a stand-in (merged into
 * the framework jar by stubs/host/HostPatch.java). Software force dark caches a bitmap's colour
 * class on the bitmap and reads where the bitmap came from.
 */
package android.graphics;

public final class Bitmap {
    boolean mOpHasCalculatedColor;
    /** 0 until classified; 1-7 are OpSWForceDarkHelper's colour states. */
    int mOpColorState;
    boolean mOpIsViewSrc;
    boolean mOpIsAssetSource;
    boolean mOpIsCanvasBaseBitmap;

    public boolean hasCalculatedColor() {
        return mOpHasCalculatedColor;
    }

    public void setHasCalculatedColor(boolean calculated) {
        mOpHasCalculatedColor = calculated;
    }

    public int getColorState() {
        return mOpColorState;
    }

    public void setColorState(int colorState) {
        mOpColorState = colorState;
    }

    /** The bitmap came from a view's src. */
    public boolean isViewSrc() {
        return mOpIsViewSrc;
    }

    public void setIsViewSrc(boolean viewSrc) {
        mOpIsViewSrc = viewSrc;
    }

    /** The bitmap was decoded from resources or assets. */
    public boolean isAssetSource() {
        return mOpIsAssetSource;
    }

    public void setIsAssetSource(boolean assetSource) {
        mOpIsAssetSource = assetSource;
    }

    /** The bitmap backs a Canvas. */
    public boolean isCanvasBaseBitmap() {
        return mOpIsCanvasBaseBitmap;
    }

    public void setIsCanvasBaseBitmap(boolean canvasBaseBitmap) {
        mOpIsCanvasBaseBitmap = canvasBaseBitmap;
    }
}
