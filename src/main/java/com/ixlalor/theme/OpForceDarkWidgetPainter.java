/*
 * Looks up the configured action strings for a view and applies them while views are drawn or laid
 * out. fetchOPFDConfigActionsForCurView asks OpForceDarkConfigHolder for the action list, and
 * executeOPFDConfigAction runs each entry through executeAction. An action can clear bits in the
 * view's config found through its ViewRootImpl, set the view's algorithm type or usage hint,
 * replace its background, hide it, or register a one-shot layout listener that runs the whole list
 * again. The single instance shares the config holder, the utility instance, one gray drawable and
 * one listener across all views.
 */
package com.ixlalor.theme;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.OpViewRootConfigHolder;
import android.view.View;
import android.view.ViewRootImpl;

/**
 * 功能：用于处理OnePlus 私有配置WidgetConfig的单例类
 * 智能黑暗主题——view的配置工具，
 */
public class OpForceDarkWidgetPainter {

    public static final String TAG = "OPFD_Widget";

    /**
     * Both fields are taken from their own singletons in the constructor, so every caller of this
     * painter uses the same config and logging state.
     */
    private OpForceDarkConfigHolder mConfigHolder;
    private OpForceDarkUtils mUtils;

    private OpForceDarkWidgetPainter() {
        mConfigHolder = OpForceDarkConfigHolder.getInstance();
        mUtils = OpForceDarkUtils.getInstance();
    }

    private static class Holder {
        private static final OpForceDarkWidgetPainter INSTANCE = new OpForceDarkWidgetPainter();
    }

    public static OpForceDarkWidgetPainter getInstance() {
        return OpForceDarkWidgetPainter.Holder.INSTANCE;
    }

    /**
     * One ColorDrawable instance is created per painter and set as the background of every view
     * that gets SET_WHITE_GRAY_BG.
     */
    private Drawable mWhiteGrayColorDrawable = new ColorDrawable(Color.parseColor("#f5f5f5"));

    /**
     * 作为配置的基础单位 action - 可被执行的命令, 比如：强制设置白灰背景； 设置黑暗主题算法； 设置View的黑暗状态等等。
     */
    public static final String OPFD_NULL = "OPFD_NULL";
    /**
     * executeAction compares these constants with String.equals through the switch, so the strings
     * in the config must match them exactly.
     */
    public static final String DISABLE_DARK = "DISABLE_DARK";
    public static final String ALGORITHM_AOSP = "ALGORITHM_AOSP";
    public static final String ALGORITHM_ONEPLUS = "ALGORITHM_ONEPLUS";
    public static final String SET_HINT_FG = "SET_HINT_FG";
    public static final String SET_HINT_BG = "SET_HINT_BG";
    public static final String SET_HINT_FORCE_REVERT = "SET_HINT_FORCE_REVERT";
    public static final String SET_RESET_IF_RELAYOUT = "SET_RESET_IF_RELAYOUT";
    public static final String SET_WHITE_GRAY_BG = "SET_WHITE_GRAY_BG";
    public static final String SET_HIDE_VIEW = "SET_HIDE_VIEW";
    public static final String SET_DISABLE_HW_PRE_PROCESS = "SET_DISABLE_HW_PRE_PROCESS";
    public static final String SET_DISABLE_SW_DARK = "SET_DISABLE_SW_DARK";

    /**
     * 根据view, 获取这个view可以被执行的action命令，OP Config
     *
     * @param v view
     * @return 要执行的action命令 or null
     */
    public java.util.List fetchOPFDConfigActionsForCurView(View v) {
        try {
            // Returns null at once when the holder reports no special-view config, so views are
            // not examined one by one in that case.
            if (v == null || !mConfigHolder.hasSpecialViewsConfig()) {
                return null;
            }


            // The per-view description is built only when high-frequency logging is on. debugLog
            // itself logs at plain info level, so the line prints whenever this branch runs.
            if (mUtils.sDevHighFreqLogEnable) {
                Activity a = mUtils.getActivity(v);
                debugLog("________" + "Activity " + (a != null ? a.getLocalClassName() : "Null") + " , pkgName " + v.getContext().getPackageName() + " , ViewID " + mUtils.getViewID(v));
            }
            return mConfigHolder.getOPFDActionCmds(v);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 执行 action 命令的 容器方法
     *
     * @param v view
     */
    boolean executeOPFDConfigAction(View v, Canvas canvas) {
        java.util.List cmdList = fetchOPFDConfigActionsForCurView(v);

        // Gives false when there is no action list. An empty list still gives true, because no
        // action ran and so none failed.
        if (cmdList == null) return false;
        try {
            // An exception stops the loop partway through; actions that already ran stay applied
            // and the method returns false.
            for (Object o : cmdList) {
                executeAction(v, o);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void setSpecifiedViewState(View v, int state) {
        OpViewRootConfigHolder.OpForceDarkViewConfig vc = findViewConfig(v);
        if (vc != null) {
            vc.setViewState(state);
        }
    }

    /**
     * Gives 0 when the view is not attached or has no matching config, so a later set after
     * clearing bits has nothing to write to.
     */
    private int getSpecifiedViewState(final View v) {
        OpViewRootConfigHolder.OpForceDarkViewConfig vc = findViewConfig(v);
        if (vc != null) {
            return vc.getViewState();
        }
        return 0;
    }

    private OpViewRootConfigHolder.OpForceDarkViewConfig findViewConfig(final View v) {
        // A view with no ViewRootImpl, for example one not yet attached to a window, has no config
        // here.
        ViewRootImpl vr = v.getViewRootImpl();
        if (vr == null) {
            return null;
        }
        OpViewRootConfigHolder vrch = vr.opGetViewRootConfigHolder();
        if (vrch == null) {
            return null;
        }
        // 1: force dark 类型的 view config
        return (OpViewRootConfigHolder.OpForceDarkViewConfig) vrch.searchConfigForView(v, 1);
    }

    /**
     * 具体的 执行action命令 的 机制容器，内容均为 传参后，直接 调用其他子模块的 设置入口
     *
     * @param v         view，action的载体
     * @param oneAction action命令
     */
    void executeAction(View v, Object oneAction) {
        // Non-String entries in the raw list and a null view are skipped quietly, and unknown
        // strings fall to default. Only matching strings change the view.
        if (v == null || !(oneAction instanceof String)) return;

        debugLog("execute OPFD for { " + mUtils.getViewID(v) + " }" + ", action = " + (((String) oneAction)));
        switch ((String) oneAction) {

            case OPFD_NULL:
                //no op
                break;

            case DISABLE_DARK:
                // 清除 view state 的 bit 1 和 bit 2
                int viewStateFinal = getSpecifiedViewState(v);
                // Example: a state of 15 (bits 1, 2, 4 and 8 set) becomes 12 after these two
                // lines. Force dark is then also turned off on the view itself.
                viewStateFinal &= ~1;
                viewStateFinal &= ~2;

                setSpecifiedViewState(v, viewStateFinal);

                v.setForceDarkAllowed(false);
                break;

            case SET_DISABLE_HW_PRE_PROCESS:
                // 清除 hw pre-process 状态位
                int state = getSpecifiedViewState(v);
                // Clears only bit 4, so a state of 15 becomes 11 and the other bits are kept.
                state &= ~4;
                setSpecifiedViewState(v, state);
                break;

            case SET_DISABLE_SW_DARK:
                // 清除 sw dark 状态位
                int state_i = getSpecifiedViewState(v);
                // Clears only bit 8, so a state of 15 becomes 7.
                state_i &= ~8;
                setSpecifiedViewState(v, state_i);

                break;

            case ALGORITHM_AOSP:
                // The AOSP action passes 1 and the ALGORITHM_ONEPLUS action passes 2 to the same
                // setter, so the last one run wins.
                v.opSetForceDarkAlgorithmType(1);
                break;

            case ALGORITHM_ONEPLUS:
                v.opSetForceDarkAlgorithmType(2);
                break;

            case SET_HINT_FG:
                // SET_HINT_FG passes 2, SET_HINT_BG passes 1 and SET_HINT_FORCE_REVERT passes 3,
                // all to opSetUsageHint.
                v.opSetUsageHint(2);
                break;

            case SET_HINT_BG:
                v.opSetUsageHint(1);
                break;

            case SET_HINT_FORCE_REVERT:
                v.opSetUsageHint(3);
                break;

            case SET_RESET_IF_RELAYOUT:
                // The list run again by the listener can include this action again, which
                // registers the listener once more for the next layout change.
                v.addOnLayoutChangeListener(mOPFDLayoutChangeListener);
                break;

            // Replaces whatever background the view had, and the shared gray drawable stays on the
            // view until something else sets a new one.
            case SET_WHITE_GRAY_BG:
                // F5F5F5
                v.setBackground(mWhiteGrayColorDrawable);
                break;

            case SET_HIDE_VIEW:
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                v.setVisibility(View.INVISIBLE);
                break;

            default:
                //no op
                break;
        }
    }

    private boolean isOnePlusForceDarkEnable(Context context) {
        // Reads the force-dark setting from the UI mode system service of the given context.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getForceDark();
    }

    private boolean isDark() {
        OpForceDarkConfigHolder fdc = OpForceDarkConfigHolder.getInstance();
        // True only for STATE_ON; both STATE_UNSPEC and STATE_OFF give false.
        return fdc.appEnableFlag == OpForceDarkConfigHolder.STATE_ON;
    }


    //<editor-fold desc="一些内部工具方法（ 含：log，util;util ）">
    // 布局变化后移除自身，并重新查询当前view的config action
    private View.OnLayoutChangeListener mOPFDLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The listener removes itself before re-running the view's actions, so each
            // registration fires only once.
            v.removeOnLayoutChangeListener(this);

            // No canvas is passed, because this rerun is triggered by a layout change and not by
            // drawing.
            executeOPFDConfigAction(v, null);
        }
    };

    private void debugLog(String content) {
        // Logs at plain info level, so these lines print whatever the dev log switches are set to.
        OpForceDarkUtils.getInstance().gbtLog(OpForceDarkUtils.LVL.i, TAG, content);
    }

    //</editor-fold>
}
