package com.ixlalor.theme;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.pm.ParceledListSlice;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the activity manager service ("activity", android.app.IActivityManager). It keeps
 * the running processes and recent tasks a test gives it and a log of the kill and remove-task
 * calls, which take the killed processes and removed tasks off its lists. asInterface() gives a
 * proxy serving getRunningAppProcesses, getRecentTasks, removeTask, killPids and killUid; any
 * other method returns false, 0 or null.
 */
public class ActivityManagerStandIn implements InvocationHandler {
    public final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    public final List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    public synchronized void reset() {
        processes.clear();
        tasks.clear();
        calls.clear();
    }

    public IActivityManager asInterface() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, this);
    }

    /** A copy of the call log. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
        }
        switch (method.getName()) {
            case "getRunningAppProcesses":
                return new ArrayList<>(processes);
            case "getRecentTasks":
                return new ParceledListSlice<>(new ArrayList<>(tasks));
            case "removeTask": {
                int id = (int) args[0];
                calls.add("removeTask(" + id + ")");
                return tasks.removeIf(t -> t.persistentId == id);
            }
            case "killPids": {
                int[] pids = (int[]) args[0];
                calls.add("killPids(" + Arrays.toString(pids) + ", " + args[1] + ", " + args[2] + ")");
                processes.removeIf(p -> Arrays.stream(pids).anyMatch(pid -> pid == p.pid));
                return true;
            }
            case "killUid": {
                // The stub removes only the processes whose uid is userId * 100000 + appId, so a
                // userId of UserHandle.USER_ALL (-1) matches no process here, unlike the real
                // activity manager, which then kills that appId in every user.
                int uid = (int) args[1] * 100000 + (int) args[0];
                calls.add("killUid(" + args[0] + ", " + args[1] + ", " + args[2] + ")");
                processes.removeIf(p -> p.uid == uid);
                return null;
            }
            default:
                Class<?> type = method.getReturnType();
                return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
    }
}
