/*
 * Host patch: the maker's addition to the stock android.app.UiModeManager, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.app;

public class UiModeManager {
    /** The user's global "force dark for apps" option, one value for every instance. */
    static volatile boolean sOpForceDark;

    public boolean getForceDark() {
        return sOpForceDark;
    }

    public void setForceDark(boolean forceDark) {
        sOpForceDark = forceDark;
    }
}
