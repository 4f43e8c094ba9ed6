/*
 * Host patch: the maker's addition to the stock android.graphics.fonts.SystemFonts, as a stand-in
 * (merged into the framework jar by stubs/host/HostPatch.java).
 */
package android.graphics.fonts;

import android.text.FontConfig;

import java.util.Map;

public final class SystemFonts {
    private SystemFonts() {
    }

    /** The fallback families of the named family in the system font config; null if none. */
    public static FontFamily[] getSystemFallback(String familyName) {
        return getRawSystemFallbackMap().get(familyName);
    }

    /** Every family name of the system font config with its fallback families. */
    public static Map<String, FontFamily[]> getRawSystemFallbackMap() {
        return buildSystemFallback(getSystemPreinstalledFontConfig());
    }

    // Stock members used above (placeholders; the stock ones are kept).
    public static FontConfig getSystemPreinstalledFontConfig() {
        return null;
    }

    public static Map<String, FontFamily[]> buildSystemFallback(FontConfig fontConfig) {
        // Null in this stub, unlike the stock method's map, so getSystemFallback throws
        // NullPointerException here.
        return null;
    }
}
