/*
 * Host patch: the maker's addition to the stock android.graphics.Typeface, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.graphics;

import android.util.LongSparseArray;
import android.util.SparseArray;

public class Typeface {
    /** A default-like typeface. */
    public boolean isLikeDefault;
    /** Built from a custom (third-party) font. */
    public boolean mOpIsThirdTypeface;
    /** Built from the maker's sans. */
    public boolean mOpIsOnePlusSans;

    /** The weight-500 sans. */
    public static final Typeface OP_TYPEFACE_MEDIUM;

    static {
        // Android 15 fills the system font map (and DEFAULT) after the class is initialized, and
        // create needs it: load it here when that has not happened yet.
        if (Typeface.DEFAULT == null) {
            loadPreinstalledSystemFontMap();
        }
        OP_TYPEFACE_MEDIUM = create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * Drops the typefaces derived from base (its style and weight variants) from the caches, so
     * they are built again. desc only names the font, e.g. "OpFontID_3". A null base does nothing.
     */
    public static void opFreeCache(Typeface base, String desc) {
        if (base == null) {
            return;
        }
        synchronized (sStyledCacheLock) {
            sStyledTypefaceCache.remove(base.native_instance);
        }
        synchronized (sWeightCacheLock) {
            sWeightTypefaceCache.remove(base.native_instance);
        }
    }

    // Stock members used above (placeholders; the stock ones are kept).
    public static final int NORMAL = 0;
    public static Typeface DEFAULT;
    public long native_instance;
    private static LongSparseArray<SparseArray<Typeface>> sStyledTypefaceCache;
    private static Object sStyledCacheLock;
    private static LongSparseArray<SparseArray<Typeface>> sWeightTypefaceCache;
    private static Object sWeightCacheLock;

    public static Typeface create(String familyName, int style) {
        // Always null in this stub, unlike the stock Typeface.create, which falls back to a
        // default family, so OP_TYPEFACE_MEDIUM is null here.
        return null;
    }

    /**
     * Empty in this stub; the stock method loads the preinstalled system fonts.
     */
    public static void loadPreinstalledSystemFontMap() {
    }
}
