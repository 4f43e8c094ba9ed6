/*
 * Holds one static flag that updateForceDarkFlag writes and getForceDarkFlag reads.
 */
package com.ixlalor.systemui;

/**
 * SystemUI's side of force dark: the status bar follows whether the resumed activity is
 * force-darkened. The force dark manager reports it on each activity resume.
 */
public class OpSystemUIInjector {
    /**
     * volatile, so a write on one thread is seen by readers on another without locking.
     */
    private static volatile boolean sForceDarkFlag = false;

    public static void updateForceDarkFlag(boolean darkMode) {
        sForceDarkFlag = darkMode;
    }

    /** The last reported value; false before the first report. */
    public static boolean getForceDarkFlag() {
        return sForceDarkFlag;
    }
}
