/*
 * Host patch: the maker's addition to the stock android.graphics.PorterDuffColorFilter, as a
 * stand-in (merged into the framework jar by stubs/host/HostPatch.java).
 */
package android.graphics;

public class PorterDuffColorFilter extends ColorFilter {
    private int mColor;

    /** Changes the filter's colour in place. */
    public void setColor(int color) {
        mColor = color;
    }
}
