/*
 * Builds a session id by joining the current process id and wall-clock milliseconds, for example
 * pid 812 at 1500 ms gives 8121500.
 */
package net.ixlalor.odm.insight.tracker;

public class Session {
    public static String getSessionId() {
        StringBuilder string = new StringBuilder();
        String pid = String.valueOf(android.os.Process.myPid());
        String milliSecond = String.valueOf(System.currentTimeMillis());
        return string.append(pid)
                .append(milliSecond).toString();
    }
}
