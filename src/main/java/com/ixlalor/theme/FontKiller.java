/*
 * Stops running apps after a font change so that they start again with the new typeface.
 * killAbnormalApps runs two passes under mListLock. killAppProcess first kills processes picked by
 * the kill mode and the white and black lists, plus any process that hosts an input method.
 * removeRunningTask then removes recent tasks whose top activity belongs to a listed package. The
 * three lists start with built-in entries and can be replaced through updateAppList. Input method
 * packages are found when an instance is built and are kept in a static list.
 */
package com.ixlalor.theme;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;
import android.view.inputmethod.InputMethod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class FontKiller {
    /**
     * A name here is never killed by the list check, because the test is (kill-most or
     * black-listed) and not white-listed. A white entry therefore overrides both the mode and the
     * black list.
     */
    private static final HashSet<String> WHITE_LIST = new HashSet<>();
    /**
     * Only decides anything when the mode is not MODE_KILL_MOST_APP; in kill-most mode every name
     * outside the white list is killed anyway.
     */
    private static final HashSet<String> BLACK_LIST = new HashSet<>();
    /**
     * Matched against the package of each recent task's top activity, not against process names.
     */
    private static final HashSet<String> REMOVE_TASK_LIST = new HashSet<>();

    private static final int MODE_KILL_BLACK_ONLY = 0;
    private static final int MODE_KILL_MOST_APP = 10;

    /**
     * updateAppList overwrites this with any value, with no check. killAppProcess compares it only
     * against 10, so 0 or any other value leaves only the black list in effect.
     */
    private int mKillMode = MODE_KILL_MOST_APP;

    /**
     * Static, so each new FontKiller replaces it for all instances. Processes hosting these
     * packages are killed whatever the lists say.
     */
    private static ArrayList<String> inputMethodList = new ArrayList<>();

    // Guards the app lists and the kill mode
    private final Object mListLock = new Object();

    static {
        // those apps are never killed when the font changes
        WHITE_LIST.add("system");
        WHITE_LIST.add("com.android.settings");
        WHITE_LIST.add("com.android.permissioncontroller");
        WHITE_LIST.add("net.ixlalor.launcher");
        WHITE_LIST.add("com.ixlalor.coreservice");
        WHITE_LIST.add("com.ixlalor.wallpaper");
        WHITE_LIST.add("com.android.phone");
        WHITE_LIST.add("com.ixlalor.config");
        WHITE_LIST.add("android.process.acore");
        WHITE_LIST.add("com.ixlalor.deskclock");
        WHITE_LIST.add("com.ixlalor.brickmode");
        // those apps are killed when the font changes
        BLACK_LIST.add("com.tencent.qqlive");
        BLACK_LIST.add("com.heytap.speechassist");
        BLACK_LIST.add("com.heytap.market");
        BLACK_LIST.add("com.nearme.play");
        BLACK_LIST.add("com.heytap.browser");
        BLACK_LIST.add("com.heytap.book");
        BLACK_LIST.add("com.ixlalor.bbs");
        BLACK_LIST.add("com.nearme.gamecenter");
        BLACK_LIST.add("com.alibaba.wireless");
        BLACK_LIST.add("com.tencent.mtt");
        BLACK_LIST.add("com.autonavi.minimap");
        BLACK_LIST.add("com.kugou.android");
        BLACK_LIST.add("com.ixlalor.wifiapsettings");
        BLACK_LIST.add("com.eg.android.AlipayGphone");
        BLACK_LIST.add("com.qqgame.hlddz");
        BLACK_LIST.add("com.tencent.mm");
        BLACK_LIST.add("com.tencent.mobileqq");
        BLACK_LIST.add("com.zhihu.android");
        BLACK_LIST.add("com.taobao.taobao");
        BLACK_LIST.add("com.baidu.searchbox");
        // those apps should be removed task
        REMOVE_TASK_LIST.add("com.tencent.mm");
        REMOVE_TASK_LIST.add("com.MobileTicket");
        REMOVE_TASK_LIST.add("com.autonavi.minimap");
    }

    /**
     * If the input method query fails, the list is empty and no process is killed for hosting an
     * input method.
     */
    public FontKiller () {
        inputMethodList = findInputMethods();
        logd("init FontKiller , inputMethod Num " + inputMethodList.size());
    }

    /**
     * Each set that is non-null and non-empty replaces its list as a whole. A null or empty set
     * keeps the current list, so a list cannot be emptied this way. Example: black with 3 names,
     * white null and removeTask empty keeps the built-in white and remove-task lists and swaps in
     * the 3 black names. The mode is set on every call that reaches the lock.
     */
    public void updateAppList(HashSet<String> black, HashSet<String> white, HashSet<String> removeTask,  int mode) {
        try {
            logd("Parse New Config Done. Black " + (black == null ? 0 : black.size()) + ", White " +
                    (white == null ? 0 : white.size()) + ", rmTask " + (removeTask == null ? 0 : removeTask.size()));
            // Held so that killAbnormalApps on this instance does not read a list between clear
            // and addAll.
            synchronized (mListLock) {
                if (black != null && black.size() > 0) {
                    BLACK_LIST.clear();
                    BLACK_LIST.addAll(black);
                }
                if (white != null && white.size() > 0) {
                    WHITE_LIST.clear();
                    WHITE_LIST.addAll(white);
                }
                if (removeTask != null && removeTask.size() > 0) {
                    REMOVE_TASK_LIST.clear();
                    REMOVE_TASK_LIST.addAll(removeTask);
                }
                mKillMode = mode;
            }
        } catch (Exception e) {
            logw("updateAppList Ex " + e.getMessage());
        }
    }

    /**
     * Kills processes before it removes tasks. An exception escaping killAppProcess is only
     * logged, and in that case removeRunningTask does not run.
     */
    public void killAbnormalApps(Context context) {
        synchronized (mListLock) {
            try {
                killAppProcess(context);
                removeRunningTask();
            } catch (Exception e) {
                logw("killAbnormalApps Ex " + e.getMessage());
            }
        }
    }

    /**
     * Reads the running processes from the activity manager service. If that call fails, the empty
     * list is kept and the loop kills nothing.
     */
    public void killAppProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningAppProcessInfo> runningAppList = new ArrayList<>();
        try {
            runningAppList = (ArrayList<ActivityManager.RunningAppProcessInfo>)
                    ActivityManager.getService().getRunningAppProcesses();
        } catch (Exception e) {
            loge("Fail to getRunningAppProcesses : ", e);
        }
        for (int i = 0; i < runningAppList.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = runningAppList.get(i);
            String processName = info.processName;
            int pid = info.pid;
            // Worked case: with the default mode 10, a process named com.android.settings is
            // spared by the white list and any unlisted name is killed. With mode 0, only names on
            // the black list and not on the white list are killed.
            boolean killMost = (mKillMode == MODE_KILL_MOST_APP);
            if ((killMost || BLACK_LIST.contains(processName))
                    && !WHITE_LIST.contains(processName)) {
                try {
                    // App uids are killed as a whole uid; system uids below FIRST_APPLICATION_UID are
                    // killed only by pid, so other processes sharing that uid survive.
                    if (UserHandle.getAppId(info.uid) >= android.os.Process.FIRST_APPLICATION_UID) {
                        killUidForce(am, info.uid);
                        logd(" Force KU "+info.uid + ", " + processName);
                    } else {
                        killPidForce(pid);
                        logd(" Force KP "+info.pid + ", " + processName);

                    }
                } catch (Exception e) {
                    // A failure here is logged at debug level with the uid only.
                    logd(" Force K "+info.uid);
                }
            }
            // Runs for every process whatever the lists say, so a white-listed process that hosts
            // an input method package is still killed by pid. The break stops at the first
            // matching package, so each process is targeted once by this loop.
            for (int j = 0; j < info.pkgList.length; j++) {
                String pkg = info.pkgList[j];
                if (inputMethodList.contains(pkg)) {
                    try {
                        killPidForce(pid);
                        logd(" Force Kill InputMethod " + pkg);
                    } catch (Exception e) {
                        loge("Failed To Force Kill InputMethod " + pkg, e);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Asks for up to Integer.MAX_VALUE recent tasks of the current user, skipping unavailable
     * ones. Each task whose top activity package is in REMOVE_TASK_LIST is removed by its
     * persistentId. Tasks with no top activity are skipped. A failed removal is logged and the
     * loop goes on, while a failure to fetch the list only prints a stack trace.
     */
    private static void removeRunningTask() {
        try {
            List<ActivityManager.RecentTaskInfo> recentTaskInfos = ActivityManager.getService().getRecentTasks(Integer.MAX_VALUE,
                    ActivityManager.RECENT_IGNORE_UNAVAILABLE, UserHandle.USER_CURRENT).getList();
            if (recentTaskInfos == null) {
                return;
            }
            for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTaskInfos) {
                ComponentName topActivity = recentTaskInfo != null ? recentTaskInfo.topActivity : null;
                if (null != recentTaskInfo && topActivity != null
                        && REMOVE_TASK_LIST.contains(topActivity.getPackageName())) {
                    try {
                        ActivityManager.getService().removeTask(recentTaskInfo.persistentId);
                    } catch (RemoteException e) {
                        logw("removeTask Ex " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kills every process of the uid with the reason text "change font". Errors are logged and
     * swallowed, so the caller cannot tell whether the kill happened.
     */
    private static void killUidForce(ActivityManager activityManager, int uid) {
        try {
            activityManager.killUid(uid, "change font");
        } catch (Exception e) {
            loge("killUidForce "+ uid, e);
            e.printStackTrace();
        }
    }

    /**
     * Sends a one-element pid array to killPids. As with killUidForce, errors are only logged.
     */
    private static void killPidForce(int pid) {
        try {
            ActivityManager.getService().killPids(new int[] {pid} , "Font", true);
        } catch (Exception e) {
            loge("killPidForce "+ pid, e);
            e.printStackTrace();
        }
    }

    /**
     * Collects the package of every service that answers the input method interface intent,
     * resolved through the system UI context. A package with several such services appears once
     * per service. Any failure gives an empty list.
     */
    public static ArrayList<String> findInputMethods() {
        try {
            Context context = ActivityThread.currentActivityThread().getSystemUiContext();
            ArrayList<String> imNames = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentServices(
                    new Intent(InputMethod.SERVICE_INTERFACE),
                    PackageManager.GET_META_DATA);

            for (int i = 0, size = list.size(); i < size; i++) {
                ResolveInfo resolveInfo = list.get(i);
                String packageName =
                        resolveInfo.getComponentInfo().applicationInfo.packageName;
                imNames.add(packageName);
            }
            return imNames;
        } catch (Exception e) {
            Log.i("OPFont" , "findInputMethods Ex: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Finds the binder registered as "package" and converts it to the package manager interface.
     */
    public static IPackageManager getPackageManager() {
        IBinder b = ServiceManager.getService("package");
        return IPackageManager.Stub.asInterface(b);
    }
    /**
     * Logging shims that route to OpFontBase, so font messages share its tag and its debug gating.
     */
    static void logi(String content) { OpFontBase.logi(content); }
    static void logd(String content) { OpFontBase.logd(content); }
    static void logw(String content) { OpFontBase.logw(content); }
    static void loge(String content, Throwable e) { OpFontBase.loge(content, e); }
    static void loga(String content) {
        OpFontBase.loga(content);
    }
}
