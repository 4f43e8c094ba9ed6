/*
 * Pure static helper with no state.
 */
package com.ixlalor.theme;

/**
 * Packs a window's force dark decision into the state bits that a view root and its views keep:
 * 1 dark, 2 controlled by the per-app config, 4 hardware pre-process, 8 software dark.
 */
public class OpForceDarkInjector {
    public static int convertToOPFDStateSet(boolean newForceDarkResult, boolean opCtrlForceDark,
            boolean hwPreProcessAppConfig, boolean swPreProcessAppConfig) {
        // Each flag sets its own bit, so dark with software dark gives 1 | 8 = 9, and all false
        // gives 0.
        return (newForceDarkResult ? 1 : 0) | (opCtrlForceDark ? 2 : 0)
                | (hwPreProcessAppConfig ? 4 : 0) | (swPreProcessAppConfig ? 8 : 0);
    }
}
