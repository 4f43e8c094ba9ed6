/*
 * Keeps the debug-logging switches, a set of debug and view helpers, and a single shared instance
 * that other classes reach through getInstance. Two logging flags are read from system properties
 * when the class loads and can be re-read later. gbtLog routes each message by its LVL value: the
 * plain levels always print, and the dev levels print only while those flags are on. The static
 * helpers climb from a Context to its Activity, search a view tree by class name, turn a view id
 * into a name for logs, and give a view a software layer when its background is a nine-patch. The
 * toast helper keeps state on the instance so that it shows one toast at most.
 */
package com.ixlalor.theme;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.internal.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能： util specific for OnePlus force dark
 */
public class OpForceDarkUtils {
    //<editor-fold desc="Debug & Logging">
    //打开这个可以看到更详细的日志分析
    private static final String KEY_NORMAL = "persist.oneplus.debug.fd_log";
    /**
     * The second switch only matters when the first one is also on, because gbtLog returns early
     * before it checks this one.
     */
    private static final String KEY_HIGH_FREQ = "persist.oneplus.debug.fd_log_high";
    private static final String KEY_JS_DELAY = "persist.oneplus.debug.jsdelay";

    private static final String TAG = "OPFD_Util";
    /**
     * These values are read once, when the class loads, so a later property change is seen only
     * after updateDebugLogSwitchState runs.
     */
    static boolean sDevLogEnable = SystemProperties.getBoolean(KEY_NORMAL, false);
    static boolean sDevHighFreqLogEnable = SystemProperties.getBoolean(KEY_HIGH_FREQ, false);

    /**
     * The five plain levels always reach Log. The dev_ levels need sDevLogEnable. dev_annoying
     * needs both sDevLogEnable and sDevHighFreqLogEnable, and it is always written at info level.
     */
    enum LVL {
        i, v, d, w, e, dev_i, dev_v, dev_d, dev_w, dev_e, dev_annoying
    }

    /**
     * Returns the delay stored in the system property, or defValue when the property is not set or
     * cannot be parsed as a long.
     */
    long getDebugJSDelay(long defValue) {
        return SystemProperties.getLong(KEY_JS_DELAY, defValue);
    }

    /**
     * Re-reads both switches only on a build where Build.DEBUG_ONEPLUS is true; on other builds
     * the values read at class load stay in force.
     */
    void updateDebugLogSwitchState() {
        if (Build.DEBUG_ONEPLUS) {
            sDevLogEnable = SystemProperties.getBoolean(KEY_NORMAL, false);
            sDevHighFreqLogEnable = SystemProperties.getBoolean(KEY_HIGH_FREQ, false);
        }
    }

    /**
     * Each call can write at most one log line. Only one branch can match the given level, and a
     * plain level falls through the dev checks without matching any of them.
     */
    void gbtLog(LVL verb, String tag, String msg) {
        if (verb.equals(LVL.i)) {
            Log.i(tag, msg);
        } else if (verb.equals(LVL.v)) {
            Log.v(tag, msg);
        } else if (verb.equals(LVL.d)) {
            Log.d(tag, msg);
        } else if (verb.equals(LVL.w)) {
            Log.w(tag, msg);
        } else if (verb.equals(LVL.e)) {
            Log.e(tag, msg);
        }

        // From here on only dev_ levels can produce output, so turning the normal switch off
        // silences every dev message.
        if (!sDevLogEnable) return;


        if (verb.equals(LVL.dev_i)) {
            Log.i(tag, msg);
        } else if (verb.equals(LVL.dev_v)) {
            Log.v(tag, msg);
        } else if (verb.equals(LVL.dev_d)) {
            Log.d(tag, msg);
        } else if (verb.equals(LVL.dev_w)) {
            Log.w(tag, msg);
        } else if (verb.equals(LVL.dev_e)) {
            Log.e(tag, msg);
        }

        // Example: with both properties true, a dev_annoying message is logged with Log.i; with
        // only the normal switch on, it is dropped.
        if (sDevHighFreqLogEnable) {
            if (verb.equals(LVL.dev_annoying)) {
                Log.i(tag, msg);
            }
        }
    }

    /**
     * 获取给定颜色的R、G、B值描述字符串
     *
     * @param c 给定颜色
     * @return 描述指定颜色的 R、G、B信息
     */
    String debugGetColorDesc(int c) {
        // 利用Color 这个“类 结构”提供的各种方法，获取颜色的各种属性
        Color color = Color.valueOf(c);
        // The components are floats from 0 to 1, so for example 0xFFFF0000 gives "R=1.0, G=0.0,
        // B=0.0".
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append("R=").append(color.red()).append(", ");
        descBuilder.append("G=").append(color.green()).append(", ");
        descBuilder.append("B=").append(color.blue());

        return descBuilder.toString();
    }


    void debugPrintStatus(View v, boolean curAppDarkStatus, String desc) {
        // Refreshes the switches first, so setting the property on a debug build takes effect for
        // this call without a restart.
        updateDebugLogSwitchState();
        if (!sDevLogEnable) return;

        // This property value is also used as the default for forceDarkAllowed when the theme does
        // not set that attribute.
        boolean defFD = SystemProperties.getBoolean("debug.hwui.force_dark", false);
        TypedArray ta = v.getContext().obtainStyledAttributes(R.styleable.Theme);
        //android:forceDarkAllowed
        boolean forceDarkSupport = ta.getBoolean(R.styleable.Theme_forceDarkAllowed, defFD);
        //android:isLightTheme
        boolean isLightTheme = ta.getBoolean(R.styleable.Theme_isLightTheme, true);

        // Both attributes are read before the TypedArray is recycled; it must not be touched after
        // this line.
        ta.recycle();
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append(v.getContext().getPackageName()).append(", ");
        msgBuilder.append("opCurAppDark =  ").append(curAppDarkStatus).append(", ");
        msgBuilder.append("forceDarkAllowedDefault: ").append(defFD).append(", ");
        msgBuilder.append("Theme_isLightTheme = ").append(isLightTheme).append(", ");
        msgBuilder.append("Theme_forceDarkAllowed: ").append(forceDarkSupport);

        Log.d("OPFD_VR", msgBuilder.toString());
    }

    /**
     * 沿着 base context 向上查找所在的 Activity
     *
     * @return 查找到的 Activity or null; 返回null后，赋值给Activity变量，if可以判空
     */
    static Activity getActivityContext(Context context) {
        // Walks down the chain of base contexts and returns the first Activity it meets. It
        // returns null when it reaches a context that is not a wrapper, or a wrapper whose base
        // context is itself, which would otherwise loop forever.
        for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (((ContextWrapper) context).getBaseContext() == context) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取这个view所在的activity
     *
     * @param v 想要查找的view
     * @return 找到的activity，或null
     */
    static Activity getActivity(View v) {
        // A null view gives null instead of throwing, so callers can pass views that may be
        // missing.
        if (v == null) return null;
        return getActivityContext(v.getContext());
    }

    /**
     * 在指定的root viewgroup 下，找到所有完整类名中含有指定字符串的view
     *
     * @param root      用于查找view的 viewgroup
     * @param clzNameNK 所使用的nodeKey；这里流程改成用类名
     * @return list of view matched nodeKey
     */
    static List<View> getTargetViews(ViewGroup root, String clzNameNK) {
        // Null is returned only for a null root; a root with no matches gives an empty list.
        if (root == null) {
            return null;
        }

        List<View> vlist = new ArrayList<>();
        final int VC = root.getChildCount();
        for (int i = 0; i < VC; i++) {
            final View v = root.getChildAt(i);
            String viewFullClzName = v.getClass().getName();
            //系统的类名一般是以.来分隔的，通过node key来匹配
            if (viewFullClzName.contains(clzNameNK)) {
                vlist.add(v);
            } else {
                // The search goes deeper only into children that did not match, so views nested
                // inside a matching view are never added. The results come in depth-first child
                // order.
                if (v instanceof ViewGroup) {
                    List<View> ret = getTargetViews((ViewGroup) v, clzNameNK);
                    if (ret != null) {
                        vlist.addAll(ret);
                    }
                }
            }
        }

        return vlist;
    }

    /**
     * View Id for Log
     *
     * @param v 目标View
     * @return 代表 View 的 id resource name 字符串
     */
    public static String getViewID(View v) {
        // resolveId returns a String for every input here, so the cast branch is the one taken.
        Object ret = resolveId(v.getContext(), v.getId());
        return ret instanceof String ? (String) ret : ret + "";
    }

    /**
     * Helper method to print the id resource name of the given id.
     */
    static Object resolveId(Context context, int id) {
        Object idName = "NO_ID";
        Resources resources = context.getResources();
        // A negative id such as View.NO_ID (-1) skips the lookup and gives "NO_ID". An id with no
        // resource entry gives upper-case hex, for example 0x7F0A0012 gives "0x7F0A0012".
        if (id >= 0) {
            try {
                idName = resources.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                //return the hex id string directly
                return "0x" + Integer.toHexString(id).toUpperCase();
            }
        }
        return idName;
    }

    /**
     * Only switches the view to a software layer when its background is a nine-patch, or is a
     * StateListDrawable that holds a nine-patch in any state. Any other background, or no
     * background, leaves the layer type unchanged.
     */
    static void tintNinePatchIfDark(View v) {
        final Drawable vBg = v.getBackground();
        if (vBg == null) {
            return;
        }
        if (vBg instanceof NinePatchDrawable) {
            //set LAYER_TYPE_SOFTWARE to enable Drawable's Tint color filter.
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if (vBg instanceof StateListDrawable) {
            //<selector>
            //  <item android:drawable="@drawable/nine_patch_y" android:state_enabled="false"/>
            //  <item android:drawable="@drawable/nine_patch_x" android:state_enabled="true"/>
            //</selector>
            StateListDrawable sld = (StateListDrawable) vBg;
            //任一状态是9图，就直接设为software
            int stateCount = sld.getStateCount();
            // Stops at the first nine-patch state it finds, since one match is enough to switch
            // the whole view.
            for (int i = 0; i < stateCount; i++) {
                if (sld.getStateDrawable(i) instanceof NinePatchDrawable) {
                    v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    return;
                }
            }
        }
    }

    /**
     * 获得具体的 switch state 状态描述
     *
     * @param state of  Switch
     * @return state
     */
    String debugGetSwitchStateDesc(int state) {
        // Any value other than the three known states gives an empty string.
        if (state == OpForceDarkConfigHolder.STATE_UNSPEC)
            return "STATE_UNSPEC";
        else if (state == OpForceDarkConfigHolder.STATE_ON) return "STATE_ON";
        else if (state == OpForceDarkConfigHolder.STATE_OFF) return "STATE_OFF";
        else return "";
    }

    /**
     * @param c    context
     * @param info ‘吐丝的内容’
     */
    void debugToastInfoToUser(Context c, String info) {
        // Once a toast has been shown, or when the context is null, the call only drops the weak
        // reference and shows nothing.
        if (mIsToasted || (c == null)) {
            mWRToast = null;
            return;
        }
        // The WeakReference can be cleared by the garbage collector, so get() is checked before
        // cancel is called on the previous toast.
        if (mWRToast != null && mWRToast.get() != null) {
            mWRToast.get().cancel();
        }
        Toast toast = Toast.makeText(c, info, Toast.LENGTH_SHORT);
        mWRToast = new WeakReference<>(toast);
        toast.show();
        // Setting this flag limits the instance to one toast until other code resets mIsToasted.
        mIsToasted = true;
    }

    boolean mIsToasted;
    private WeakReference<Toast> mWRToast;

    //</editor-fold>

    //<editor-fold desc="#single instance">
    private OpForceDarkUtils() {
    }

    /**
     * The JVM creates INSTANCE once, when Holder is first initialized on the first getInstance
     * call.
     */
    private static class Holder {
        private static final OpForceDarkUtils INSTANCE = new OpForceDarkUtils();
    }

    public static OpForceDarkUtils getInstance() {
        return OpForceDarkUtils.Holder.INSTANCE;
    }
    //</editor-fold>
}
