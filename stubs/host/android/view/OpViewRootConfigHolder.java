/*
 * Host patch: a class the maker added to android.view, as a stand-in (added whole to the framework
 * jar by stubs/host/HostPatch.java). The force dark config of one view root: the state bits of
 * com.ixlalor.theme.OpForceDarkInjector (1, 2 dark, 4 hw pre-process, 8 sw dark), the config time
 * and target view count they came from, and each view's own copy of the bits.
 */
package android.view;

import java.util.Set;
import java.util.WeakHashMap;

public class OpViewRootConfigHolder {
    /** Configs copied to views drawn while detached (opCopyParentInfo). */
    static final WeakHashMap<View, OpForceDarkViewConfig> sCopiedViewConfigs = new WeakHashMap<>();

    private final WeakHashMap<View, OpForceDarkViewConfig> mViewConfigs = new WeakHashMap<>();
    private boolean mDarkStartingWindow;
    private int mOPFDConfigs;
    private long mOPFDUpdatedTime;
    private int mOPFDTargetViewCount;

    public OpViewRootConfigHolder() {
    }

    /** A dark starting window is always dark. */
    public boolean isDarkStartingWindow() {
        return mDarkStartingWindow;
    }

    public void setDarkStartingWindow(boolean darkStartingWindow) {
        mDarkStartingWindow = darkStartingWindow;
    }

    /** Keeps the size of targetViewIds as it is now: the caller passes a live set. */
    public void setOPFDConfigs(int flags, long configTime, Set<String> targetViewIds) {
        mOPFDConfigs = flags;
        mOPFDUpdatedTime = configTime;
        mOPFDTargetViewCount = targetViewIds.size();
    }

    public int getOPFDConfigs() {
        return mOPFDConfigs;
    }

    public long getOPFDUpdatedTime() {
        return mOPFDUpdatedTime;
    }

    public int getOPFDTargetViewCount() {
        return mOPFDTargetViewCount;
    }

    public boolean isAlreadySetToDark() {
        return (getOPFDConfigs() & 1) != 0;
    }

    /**
     * Type 1: the view's force dark config, made on the first request with this root's state bits.
     * Other types: null.
     */
    public Object searchConfigForView(View v, int type) {
        if (type != 1) {
            return null;
        }
        synchronized (mViewConfigs) {
            OpForceDarkViewConfig config = mViewConfigs.get(v);
            if (config == null) {
                config = new OpForceDarkViewConfig();
                config.setViewState(getOPFDConfigs());
                mViewConfigs.put(v, config);
            }
            return config;
        }
    }

    /**
     * Gives a view drawn while detached a copy of the config of its nearest ancestor whose view root
     * has a holder; nothing when there is none.
     */
    public static void opCopyParentInfo(View view) {
        for (ViewParent p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            View ancestor = (View) p;
            ViewRootImpl root = ancestor.getViewRootImpl();
            OpViewRootConfigHolder holder = root != null ? root.opGetViewRootConfigHolder() : null;
            if (holder != null) {
                OpForceDarkViewConfig copy = new OpForceDarkViewConfig();
                copy.setViewState(((OpForceDarkViewConfig) holder.searchConfigForView(ancestor, 1)).getViewState());
                synchronized (sCopiedViewConfigs) {
                    sCopiedViewConfigs.put(view, copy);
                }
                return;
            }
        }
    }

    public static OpForceDarkViewConfig getCopiedViewConfig(View view) {
        synchronized (sCopiedViewConfigs) {
            return sCopiedViewConfigs.get(view);
        }
    }

    /** One view's state bits; the force dark code clears the bits a view opts out of. */
    public static class OpForceDarkViewConfig {
        private int mViewState;

        public int getViewState() {
            return mViewState;
        }

        public void setViewState(int viewState) {
            mViewState = viewState;
        }
    }
}
