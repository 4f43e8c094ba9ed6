/*
 * Checks feature ids against the listed ids and reads the product name; the property is parsed
 * again on each isSupport call, so nothing is cached.
 */
package android.util;

import android.os.SystemProperties;

/**
 * Feature gates of the device. The supported feature ids are the comma-separated list in the
 * system property ro.ixlalor.features, read on each call.
 */
public class OpFeatures {
    private static final String FEATURES_PROPERTY = "ro.ixlalor.features";

    /** True when every id is a supported feature; false for a null or empty array. */
    public static boolean isSupport(int[] featureIds) {
        if (featureIds == null || featureIds.length == 0) {
            return false;
        }
        ArraySet<Integer> supported = new ArraySet<>();
        // For a value of "1, 5,x" the set becomes {1, 5}: spaces are trimmed and x is skipped, so
        // isSupport({1, 5}) is true and isSupport({1, 2}) is false.
        for (String item : SystemProperties.get(FEATURES_PROPERTY, "").split(",")) {
            try {
                supported.add(Integer.parseInt(item.trim()));
            } catch (NumberFormatException e) {
                // Not an id: skipped.
            }
        }
        for (int id : featureIds) {
            if (!supported.contains(id)) {
                return false;
            }
        }
        return true;
    }

    public static String getProductName() {
        return SystemProperties.get("ro.product.name", "");
    }
}
