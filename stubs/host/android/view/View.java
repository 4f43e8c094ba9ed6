/*
 * Host patch: the maker's addition to the stock android.view.View, as a stand-in (merged into the
 * framework jar by stubs/host/HostPatch.java).
 */
package android.view;

public class View {
    /** 0 unset, 1 the stock force dark algorithm, 2 the maker's. */
    int mOpForceDarkAlgorithmType;
    /** 0 unset, 1 background, 2 foreground, 3 force revert (the RenderNode usage hints). */
    int mOpUsageHint;

    public void opSetForceDarkAlgorithmType(int algorithmType) {
        mOpForceDarkAlgorithmType = algorithmType;
    }

    public int opGetForceDarkAlgorithmType() {
        return mOpForceDarkAlgorithmType;
    }

    public void opSetUsageHint(int usageHint) {
        mOpUsageHint = usageHint;
    }

    public int opGetUsageHint() {
        return mOpUsageHint;
    }

    // Stock members used by OpViewRootConfigHolder (placeholders; the stock bodies stay).
    public final ViewParent getParent() {
        // Always null in this stub, unlike stock, so opCopyParentInfo never finds a holder.
        return null;
    }

    public ViewRootImpl getViewRootImpl() {
        return null;
    }
}
