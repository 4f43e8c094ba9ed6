/*
 * Immutable value of one package, one mode and one int value; all fields are final and set only by
 * the constructor, so an instance never changes after it is made.
 */
package com.ixlalor.appboot;

/**
 * The value the "opservice" service holds for one package under one control mode.
 */
public class AppControlMode {
    private final String mPackageName;
    private final int mMode;
    private final int mValue;

    public AppControlMode(String packageName, int mode, int value) {
        mPackageName = packageName;
        mMode = mode;
        mValue = value;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getMode() {
        return mMode;
    }

    public int getValue() {
        return mValue;
    }
}
