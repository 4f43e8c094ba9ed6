/*
 * Host patch: the maker's addition to the stock android.view.ViewRootImpl, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.view;

public final class ViewRootImpl {
    /** The force dark config sent by the force dark manager; null until the first one. */
    OpViewRootConfigHolder mOpViewRootConfigHolder;

    public OpViewRootConfigHolder opGetViewRootConfigHolder() {
        return mOpViewRootConfigHolder;
    }

    public void onReceiveOpConfig(OpViewRootConfigHolder config, boolean b) {
        mOpViewRootConfigHolder = config;
    }

    /** Re-runs the stock force dark decision of this root. */
    public void opUpdateForceDarkMode() {
        updateForceDarkMode();
    }

    // Stock member (placeholder; the stock body stays).
    private void updateForceDarkMode() {
    }
}
