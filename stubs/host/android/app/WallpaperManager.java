/*
 * Host patch: the maker's addition to the stock android.app.WallpaperManager, as a stand-in
 * (merged into the framework jar by stubs/host/HostPatch.java).
 */
package android.app;

import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperManager {
    /** Stock constant (placeholder). */
    public static final int FLAG_LOCK = 1 << 1;

    /**
     * Sets the lock-screen wallpaper from the stream; a null stream sets nothing. The stock stream
     * API has no user argument, so userId (the user the caller set up) is not passed on.
     */
    public int setKeyguardStreamForUser(InputStream is, int userId) throws IOException {
        return is == null ? 0 : setStream(is, null, true, FLAG_LOCK);
    }

    /** Stock method (placeholder; the stock body stays). */
    public int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which)
            throws IOException {
        // Returns 0 and writes nothing; stock setStream sets the wallpaper and returns its id.
        return 0;
    }
}
