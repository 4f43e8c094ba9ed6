/*
 * Host patch: the maker's addition to the stock android.os.BatteryStats, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java).
 */
package android.os;

import android.util.proto.ProtoOutputStream;

import java.io.PrintWriter;

public abstract class BatteryStats {
    /** Stock class (placeholder). */
    public abstract static class Timer {
    }

    /** Stock class (placeholder). */
    public static final class LevelStepTracker {
    }

    public abstract static class Uid {
        BatteryStats.Timer mUidTotalRunningTimer;

        /** Total time the uid ran, in microseconds; null until set. */
        public BatteryStats.Timer getUidTotalRunningTimer() {
            return mUidTotalRunningTimer;
        }
    }

    // Stock methods, private in the stock class: the maker opened them to android.os (the stock
    // bodies stay).
    static boolean dumpDurationSteps(PrintWriter pw, String prefix, String header, LevelStepTracker steps, boolean checkin) {
        // Always false in this stub and prints nothing; the stock method dumps the steps and
        // returns whether there were any.
        return false;
    }

    static void dumpDurationSteps(ProtoOutputStream proto, long fieldId, LevelStepTracker steps) {
    }

    void dumpDailyLevelStepSummary(PrintWriter pw, String prefix, String label, LevelStepTracker steps, StringBuilder tmpSb, int[] tmpOutInt) {
    }
}
