/*
 * Host patch: the maker's addition to the stock android.view.Display, as a stand-in (merged into
 * the framework jar by stubs/host/HostPatch.java).
 */
package android.view;

import android.graphics.Point;

public final class Display {
    /** The physical size, never reduced by the screen-compat limit. */
    public void getRealSizeForSystem(Point outSize) {
        // Leaves outSize unchanged; stock getRealSize fills it.
        getRealSize(outSize);
    }

    /** Stock method (placeholder: the stock body stays). */
    public void getRealSize(Point outSize) {
    }
}
