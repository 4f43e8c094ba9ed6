/*
 * Host patch: a stock class that the framework jar lacks (android.app.wallpaper.WallpaperDescription),
 * as a stand-in holding only what Robolectric's wallpaper shadow uses (merged into the framework
 * jar by stubs/host/HostPatch.java).
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    public WallpaperDescription() {
    }

    /** No crop hints. */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
