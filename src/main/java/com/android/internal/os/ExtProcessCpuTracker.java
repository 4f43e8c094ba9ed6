/*
 * Empty class with only a no-argument constructor; it keeps no state.
 */
package com.android.internal.os;

/**
 * Created by the OneplusContextImpl registry; nothing calls a member on it.
 */
public class ExtProcessCpuTracker {
    public ExtProcessCpuTracker() {
    }
}
