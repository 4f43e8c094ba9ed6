/*
 * Immutable pair of package name and power level, returned in lists by getBgPowerHungryList;
 * stopBgPowerHungryApp takes the same two values.
 */
package com.ixlalor.highpower;

/**
 * An app that the "opservice" service reports as using much power in the background.
 */
public class HighPowerApp {
    private final String mPkgName;
    private final int mPowerLevel;

    public HighPowerApp(String pkgName, int powerLevel) {
        mPkgName = pkgName;
        mPowerLevel = powerLevel;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getPowerLevel() {
        return mPowerLevel;
    }
}
