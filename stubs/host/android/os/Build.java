/*
 * Host patch: the maker's addition to the stock android.os.Build, as a stand-in (merged into the
 * framework jar by stubs/host/HostPatch.java).
 */
package android.os;

public class Build {
    /** Release build: debug-only logging stays off. */
    public static final boolean DEBUG_ONEPLUS = false;
}
