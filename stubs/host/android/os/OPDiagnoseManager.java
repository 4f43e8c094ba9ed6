/*
 * Host patch: the maker's addition of android.os.OPDiagnoseManager (the "opdiagnose" system
 * service's client), as a stand-in (a new class, added whole to the framework jar by
 * stubs/host/HostPatch.java).
 */
package android.os;

import java.util.HashMap;

/**
 * Counts diagnosed issues per type. No SystemServiceRegistry entry: a test supplies the instance
 * for getSystemService("opdiagnose").
 */
public class OPDiagnoseManager {
    public static final int ISSUE_BLOCK_SYSTEM_SERVER = 1;
    public static final int ISSUE_CRASH_SYSTEM_SERVER = 2;
    public static final int ISSUE_CRASH_APP = 3;

    final HashMap<Integer, Integer> mIssueCounts = new HashMap<>();

    public OPDiagnoseManager() {
    }

    public synchronized void addIssueCount(int issueType, int count) {
        mIssueCounts.put(issueType, getIssueCount(issueType) + count);
    }

    /** The count so far for the type, 0 if none; read by tests. */
    public synchronized int getIssueCount(int issueType) {
        Integer count = mIssueCounts.get(issueType);
        return count == null ? 0 : count;
    }
}
