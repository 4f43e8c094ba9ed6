/*
 * Contract for battery-stats hooks: initInstance ties them to a BatteryStatsImpl and a Context,
 * and the other calls dump extra sections to a PrintWriter or proto, track screen state and
 * brightness, scrub PII from strings and take part in network and phone data connection
 * accounting.
 */
package android.os;

import android.content.Context;
import android.util.proto.ProtoOutputStream;

import com.android.server.power.stats.BatteryStatsImpl;

import java.io.PrintWriter;

public interface IOpBatteryStats {
    void initInstance(BatteryStatsImpl batteryStatsImpl, Context context);

    void dumpRpmStats(PrintWriter pw);

    void dumpClkInfo(PrintWriter pw);

    int getFlag();

    boolean dumpLatestDailyInfo(PrintWriter pw, int flags, ProtoOutputStream proto);

    void reportDailyProto();

    void printTotalMyRunning(String prefix, PrintWriter pw, BatteryStats.Uid u, StringBuilder sb, long rawRealtime, int which);

    void updateScreenState(int state);

    void updateScreenBrightnessLevel(int level);

    int getScreenBrightness();

    boolean enableScrubPII();

    String getScrubPIIStr(String srcStr, boolean needSHA, int desLength);

    boolean ifHaveNetworkDetail(PrintWriter pw, boolean haveModes, long initMode, long modMode);

    void handleNetworkProtoDetail(ProtoOutputStream proto, long initMode, long modMode);

    /**
     * Both note methods end in Locked, the battery-stats convention that the caller already holds
     * its lock when calling.
     */
    int[] noteConnectivityChangedLocked(int type, String extra, int phoneDataConnectionType, int modStepMode, int curStepMode);

    int[] notePhoneDataConnectionStateLocked(int dataType, boolean hasData, int bin, BatteryStats.HistoryItem historyCur, int modStepMode, int curStepMode);
}
