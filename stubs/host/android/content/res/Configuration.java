/*
 * Host patch: the maker's addition to the stock android.content.res.Configuration, as a stand-in
 * (merged into the framework jar by stubs/host/HostPatch.java).
 */
package android.content.res;

public final class Configuration {
    /** The maker's font settings; every configuration has one. */
    public OpExtraConfiguration mOpExtraConfiguration = new OpExtraConfiguration();
}
