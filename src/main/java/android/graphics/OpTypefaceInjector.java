/*
 * Holds static flags that the framework's typeface code reads and writes, and tells system
 * typefaces apart from others. isSystemTypeface relies on the two getters: it checks the public
 * generic constants, then the four style defaults, then every value of the system font map, and
 * stops at the first match.
 */
package android.graphics;

import java.util.Map;

/**
 * Typeface state shared with the framework's typeface hooks, and the system typefaces.
 */
public class OpTypefaceInjector {
    /** A swap is pending: set by a font change, cleared by the next swap. */
    public static volatile boolean sToBeSwappedOneTime = false;
    /** Time of the last preparation of new typefaces. */
    public static long sTypefaceUpdateTime = 0;
    /** The process is a CTS test app. */
    public static boolean sIsCTS = false;

    /** The stock default typefaces, indexed by style (NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
    public static Typeface[] getSystemDefaultTypefaces() {
        // Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC are 0 to 3, so each style constant is also
        // its index here; a new array is built on each call.
        return new Typeface[] {Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.defaultFromStyle(Typeface.BOLD),
                Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)};
    }

    /** The system typefaces by family name. */
    public static Map<String, Typeface> getSystemTypefaces() {
        return Typeface.getSystemFontMap();
    }

    /**
     * True when tf is (the same object as) a system typeface: one of the system font map, a
     * default or a generic family. Null gives false.
     */
    public static boolean isSystemTypeface(Typeface tf) {
        if (tf == null) {
            return false;
        }
        // The public constants go first because they need no array or map to be built.
        if (tf == Typeface.DEFAULT || tf == Typeface.DEFAULT_BOLD || tf == Typeface.SANS_SERIF
                || tf == Typeface.SERIF || tf == Typeface.MONOSPACE) {
            return true;
        }
        for (Typeface def : getSystemDefaultTypefaces()) {
            if (tf == def) {
                return true;
            }
        }
        // Walks every family in the map, so a miss costs one comparison per system family.
        for (Typeface sys : getSystemTypefaces().values()) {
            if (tf == sys) {
                return true;
            }
        }
        return false;
    }
}
