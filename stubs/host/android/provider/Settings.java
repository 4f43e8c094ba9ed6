/*
 * Host patch: the maker's addition to the stock android.provider.Settings, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.provider;

import android.net.Uri;

public final class Settings {
    public static final class System {
        /** Cache of the SIM 2 ringtone ("ringtone_2"), on the pattern of RINGTONE_CACHE_URI. */
        public static final Uri RINGTONE_2_CACHE_URI = getUriFor("ringtone_2_cache");

        /** Stock method (placeholder; the stock body stays). */
        public static Uri getUriFor(String name) {
            // Null here, unlike stock, so RINGTONE_2_CACHE_URI is null.
            return null;
        }
    }
}
