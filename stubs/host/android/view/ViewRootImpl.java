/*
 * Host patch: the maker's addition to the stock android.view.ViewRootImpl, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.view;

import java.util.ArrayList;

public final class ViewRootImpl {
    /**
     * Names ("className-identityHash") of the views in this window that asked OpScreenModeManager
     * for refresh rate 1; the window asks for 1 while the list is not empty.
     */
    public final ArrayList<String> mScreenModeView = new ArrayList<>();
}
