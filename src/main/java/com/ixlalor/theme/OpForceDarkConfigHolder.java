/*
 * Holds per-app force-dark settings parsed from one JSON string: four integer switches, a
 * privilege flag, and a table of special view configurations grouped by activity. updateConfig
 * overwrites the flags, then clears the table under its lock and refills it from the
 * specialActions array, and finally stamps the parse time. Lookups take a View, resolve its id and
 * hosting activity through OpForceDarkUtils, and return the matching ViewConfigItem and its
 * command list. One shared instance is created lazily on the first getInstance call, so all
 * callers see the same flags and table.
 */
package com.ixlalor.theme;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理Force Dark需要控制的视图配置明细，并负责解析配置信息
 */
public class OpForceDarkConfigHolder {
    private static final String TAG = "OPFD_List";
    private static final boolean DBG = Build.DEBUG_ONEPLUS;

    /**
     * Used for leveled logging during parsing and in the nested table.
     */
    private final OpForceDarkUtils mUtil;

    /**
     * The flags hold STATE_ON, STATE_OFF or STATE_UNSPEC (1, 0, -1). updateConfig overwrites them
     * on every call whose JSON parses, and a key missing from the config yields STATE_UNSPEC.
     */
    boolean appPrivileged = false;          // 应用特权标识，默认false
    volatile int appEnableFlag = -1;          // 应用强制深色是否开启，默认-1
    volatile int swPreProcessEnableFlag = -1; // 应用是否开启软件端预处理，默认-1
    volatile int hwPreProcessEnableFlag = -1; // 应用是否开启硬件端预处理，默认-1
    volatile int jsInjectEnableFlag = -1;     // 是否向WebView注入脚本，默认-1

    private final ViewConfigBook mViewConfigBook = new ViewConfigBook();

    /**
     * Uptime in milliseconds of the last updateConfig that returned normally; 0 until then.
     */
    private long mConfigTime = 0;

    private OpForceDarkConfigHolder() {
        mUtil = OpForceDarkUtils.getInstance();
    }


    /**
     * Class-initialization holder: the instance is built the first time getInstance touches
     * Holder, and JVM class-init locking makes that creation happen once.
     */
    private static class Holder {
        private static final OpForceDarkConfigHolder INSTANCE = new OpForceDarkConfigHolder();
    }

    public static OpForceDarkConfigHolder getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Expected values of the flag fields; optInt stores any other integer found in the config as
     * is.
     */
    static final int STATE_ON = 1;
    static final int STATE_OFF = 0;
    static final int STATE_UNSPEC = -1;

    /**
     * For instance, enable 1 plus a specialActions array with one page ui.Main that holds one view
     * btn with cmds [a] sets appEnableFlag to 1 and leaves the other three switches at -1. It also
     * leaves the table mapping ui.Main to {btn: item}, with btn in the id set.
     */
    void updateConfig(String jsonStr) {
        try {
            JSONObject curAppConfigInfos = new JSONObject(jsonStr);
            appPrivileged = curAppConfigInfos.optBoolean(KEY_APP_PRIVILEGED, false);
            appEnableFlag = curAppConfigInfos.optInt(KEY_FUNC_ENABLE, STATE_UNSPEC);
            swPreProcessEnableFlag = curAppConfigInfos.optInt(KEY_SW_DARK, STATE_UNSPEC);
            hwPreProcessEnableFlag = curAppConfigInfos.optInt(KEY_SW_ENHANCE, STATE_UNSPEC);
            jsInjectEnableFlag = curAppConfigInfos.optInt(KEY_JS_INJECT, STATE_UNSPEC);

            // optString returns an empty string when the key is absent, so the table is just
            // cleared and left empty.
            String bookJsonString = curAppConfigInfos.optString(KEY_SPECIAL_ACTION);

            // Clearing and refilling happen under one hold of the lock, so locked lookups never
            // see the table between the two steps. clear and addViewConfigItem take the same
            // monitor again, which Java allows because monitors are reentrant. If a JSONException
            // stops the loop, the entries added so far remain.
            synchronized (mViewConfigBook.mAccessLock) {
                mViewConfigBook.clear();
                mViewConfigBook.mHasSpecialViewsConfig = false;
                JSONArray bookArray = null;
                if(bookJsonString != null && !"".equals(bookJsonString)){
                    bookArray = new JSONArray(bookJsonString);
                }
                // iterator and add to map
                if (bookArray != null) {
                    for (int i = 0; i < bookArray.length(); i++) {
                        // activityPage is an empty string when the key is missing, and
                        // addViewConfigItem then drops every view of that page.
                        String activityPage = bookArray.optJSONObject(i).optString(KEY_ACT_CLZ_NAME);
                        JSONArray pageArray = bookArray.optJSONObject(i).optJSONArray(KEY_VIEW_CONFIG_ARRAY);

                        for (int j = 0; pageArray != null && j < pageArray.length(); j++) {
                            JSONArray cmdsArray = pageArray.optJSONObject(j).optJSONArray(TAG_VIEW_CMDS);

                            // add cmds to cmds array
                            List<String> cmds = new ArrayList();
                            for (int z = 0; cmdsArray != null && z < cmdsArray.length(); z++) {
                                cmds.add(cmdsArray.optString(z));
                            }

                            // add config item
                            ViewConfigItem item = new ViewConfigItem(pageArray.optJSONObject(j).optString(TAG_VIEW_ID),
                                    activityPage, pageArray.optJSONObject(j).optString(TAG_VIEW_DESC), cmds);
                            mViewConfigBook.addViewConfigItem(activityPage, item);

                            // Set as soon as a view entry is seen, even if addViewConfigItem
                            // dropped it for an empty activity name.
                            mViewConfigBook.mHasSpecialViewsConfig = true;
                        }
                    }
                }
            }

            if (OpForceDarkUtils.sDevHighFreqLogEnable) {
                mViewConfigBook.dumpAllViewsConfigs();
            }
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage(), e);
        } finally {
            mUtil.gbtLog(OpForceDarkUtils.LVL.dev_annoying, TAG,
                    String.format("Parse List Info App {%s}, SWEnhance {%s}, SW {%s}, WVJS {%s}",
                            mUtil.debugGetSwitchStateDesc(appEnableFlag),
                            mUtil.debugGetSwitchStateDesc(hwPreProcessEnableFlag),
                            mUtil.debugGetSwitchStateDesc(swPreProcessEnableFlag),
                            mUtil.debugGetSwitchStateDesc(jsInjectEnableFlag)));
        }
        // Only JSONException is caught, so this line runs whenever the method returns normally,
        // including after a parse failure.
        mConfigTime = SystemClock.uptimeMillis();
    }

    /**
     * Defaults to false when the config omits privileged.
     */
    boolean isAppPrivileged() {
        return appPrivileged;
    }

    long getLatestConfigTime() {
        return mConfigTime;
    }

    /**
     * @return True如果存在特殊视图配置，否则False
     */
    boolean hasSpecialViewsConfig() {
        synchronized (mViewConfigBook.mAccessLock) {
            return mViewConfigBook.mHasSpecialViewsConfig;
        }
    }

    /**
     * 根据当前目标视图，获取其配置信息
     *
     * @param targetView 待查找配置信息的目标View
     * @return 如果找不到，则返回空
     */
    ViewConfigItem getViewConfigItem(View targetView) {
        return mViewConfigBook.getViewConfigItem(targetView);
    }

    List getOPFDActionCmds(View targetView) {
        ViewConfigItem item = getViewConfigItem(targetView);
        // Null when no item matches; otherwise the cmds list built in updateConfig, which
        // getActions returns without regard to the view.
        return item != null ? item.getActions(targetView) : null;
    }

    /**
     * @return 所有View ID字符串集合
     */
    HashSet<String> getAllTargetViewsIdSet() {
        // Returns the book's own set, not a copy; the next updateConfig clears and refills that
        // same object.
        return mViewConfigBook.getAllTargetViewsIdSet();
    }

    /**
     * 各页面视图ID对应的配置信息表
     */
    private class ViewConfigBook {
        // AccessLock for sync the access of this ViewConfigBook
        private final Object mAccessLock = new Object();

        /**
         * Guarded by mAccessLock and written only by updateConfig.
         */
        boolean mHasSpecialViewsConfig = false;

        // 外层Map Key是Activity的LocalName
        // 内层Map则是对应的页面的视图配置信息
        HashMap<String, HashMap> activityCatalog = new HashMap<>();

        // 所有视图ID的集合
        HashSet<String> allTargetViewsIdSet = new HashSet<>();

        ViewConfigBook() {
        }

        /**
         * updateConfig already holds mAccessLock when it calls this and re-enters it here.
         */
        void clear() {
            try {
                synchronized (mAccessLock) {
                    activityCatalog.clear();
                    allTargetViewsIdSet.clear();
                }
            } catch (Exception e) {
                Log.w(TAG, "View Config Book Clear Exception " + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * 获取当前ViewConfigBook里所有页面的ViewID集合
         *
         * @return 所有页面的ViewID集合
         */
        final HashSet<String> getAllTargetViewsIdSet() {
            // The lock covers only reading the reference; callers iterate the returned set outside
            // it.
            synchronized (mAccessLock) {
                return allTargetViewsIdSet;
            }
        }

        /**
         * 添加相应页面的视图配置项
         *
         * @param actName 所在Activity的LocalName
         * @param newItem 新的配置项
         */
        void addViewConfigItem(String actName, ViewConfigItem newItem) {
            if (TextUtils.isEmpty(actName) || newItem == null) {
                return;
            }
            synchronized (mAccessLock) {
                // Pages are created on first use, so an activity appears in the catalog only once
                // it has at least one accepted view.
                HashMap<String, ViewConfigItem> activityPage = activityCatalog.get(actName);
                if (activityPage == null) {
                    activityPage = new HashMap<>();
                    activityCatalog.put(actName, activityPage);
                }
                ViewConfigItem viewConfigItem = activityPage.get(newItem.viewID);
                // The id set spans all activities: a viewID used on two pages is kept once here
                // but stored under each page.
                allTargetViewsIdSet.add(newItem.viewID);
                if (viewConfigItem == null) {
                    activityPage.put(newItem.viewID, newItem);
                } else {
                    mUtil.gbtLog(OpForceDarkUtils.LVL.dev_annoying, TAG,
                            String.format("Override View Config Item Old %s | New %s", viewConfigItem.debugToString(),
                                    newItem.debugToString()));
                    // A repeated viewID on the same page replaces the earlier item after both are
                    // logged.
                    activityPage.put(newItem.viewID, newItem);// 强制覆盖老Item
                }
            }
        }

        /**
         * 获取相应页面的配置项信息，如果未找到则返回空
         *
         * @param view 需要获取ViewCmds 信息的View目标
         * @return 找到的配置项信息
         */
        final ViewConfigItem getViewConfigItem(View view) {
            synchronized (mAccessLock) {
                String viewID = OpForceDarkUtils.getViewID(view);
                // Quick rejection: a view whose id appears on no configured page returns before
                // any activity lookup.
                if (!allTargetViewsIdSet.contains(viewID)) {
                    return null;
                }

                // The id set alone is not enough, because the item must also sit under the local
                // class name of the view's activity. With only ui.Main holding btn, a btn view
                // inside ui.Other passes the check above but returns null here.
                Activity activity = OpForceDarkUtils.getActivity(view);
                // A view that OpForceDarkUtils cannot tie to an activity gets no config.
                if (activity != null) {
                    HashMap<String, ViewConfigItem> targetActivityPage = activityCatalog.get(activity.getLocalClassName());
                    if (targetActivityPage == null || targetActivityPage.size() < 1) {
                        return null;
                    }

                    ViewConfigItem config = targetActivityPage.get(viewID);
                    if (config != null)
                        debugLog(String.format("Find viewID %s, %s", viewID, config.desc));
                    return config;
                }
            }
            return null;
        }

        /**
         * Called from updateConfig after that method's lock is released; it takes the lock itself
         * for the whole dump.
         */
        private void dumpAllViewsConfigs() {
            synchronized (mAccessLock) {
                debugLog(String.format(Locale.getDefault(), "Dump AllViewsConfigs. IdSetCount [%d] Start >>>>>",
                        allTargetViewsIdSet.size()));
                int pageIndex = 0;

                Set<String> actLocalNames = activityCatalog.keySet();
                for (String actName : actLocalNames) {
                    HashMap<String, ViewConfigItem> actPage = activityCatalog.get(actName);
                    if (actPage == null) {
                        continue;
                    }
                    // Counts only pages actually printed, starting at 1.
                    pageIndex += 1;

                    debugLog(String.format(Locale.getDefault(), "[%d]Activity %s Start ------", pageIndex, actName));

                    Set<String> viewIdSet = actPage.keySet();
                    for (String viewID : viewIdSet) {
                        ViewConfigItem curItem = actPage.get(viewID);
                        if (curItem == null) {
                            continue;
                        }
                        debugLog("    " + curItem.debugToString());
                    }
                }
            }
        }
    }


    private static final String KEY_PKG_NAME = "pkgName";
    private static final String KEY_APP_PRIVILEGED = "privileged";
    private static final String KEY_FUNC_ENABLE = "enable";
    private static final String KEY_SW_DARK = "swDark";
    private static final String KEY_SW_ENHANCE = "swEnhance";
    private static final String KEY_JS_INJECT = "jsInject";
    private static final String KEY_MIN_VER_CODE = "minVer";

    private static final String KEY_SPECIAL_ACTION = "specialActions";


    // ViewConfigItem 的参数
    private static final String KEY_ACT_CLZ_NAME = "activityLocalClzName";
    private static final String KEY_VIEW_CONFIG_ARRAY = "views";
    private static final String TAG_VIEW_ID = "viewID";
    private static final String TAG_VIEW_DESC = "desc";
    private static final String TAG_VIEW_CMDS = "cmds";

    /**
     * 每一个View的配置信息。
     */
    class ViewConfigItem {
        /**
         * Every field except desc is fixed at construction; updateConfig is the only creator shown
         * and always passes a non-null, possibly empty, cmds list.
         */
        final String viewID;           // 同页面查找视图使用
        final String actLocalClzName;
        String desc;                    // 仅用作Debug Log日志
        final List actions;

        ViewConfigItem(String id, String actClzName, String viewDesc, List actions) {
            this.viewID = id;
            this.actLocalClzName = actClzName;
            this.actions = actions;
            this.desc = viewDesc;
        }


        /**
         * The view argument is not consulted; every view matched to this item gets the same stored
         * list.
         */
        List getActions(View v) {
            return actions;
        }

        String debugToString() {
            return String.format("ViewID = %s , Desc: %s , Actions %s , ActClzName { %s }", viewID, desc,
                    actions.toString(), actLocalClzName);
        }
    }


    /**
     * Routed through the shared utils logger at the dev_i level, which decides whether the line is
     * emitted.
     */
    private void debugLog(String info) {
        OpForceDarkUtils.getInstance().gbtLog(OpForceDarkUtils.LVL.dev_i, TAG, info);
    }
}
