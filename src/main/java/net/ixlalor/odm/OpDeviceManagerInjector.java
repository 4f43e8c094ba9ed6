/*
 * Hands events to a fresh OSTracker on each call, reached through a lazily built process-wide
 * single instance that holds no state of its own.
 */
package net.ixlalor.odm;

import android.content.Context;

import java.util.HashMap;

import net.ixlalor.odm.insight.tracker.OSTracker;

/**
 * Entry point for framework classes that hand OS data to the device manager (OpBatteryStats sends
 * its daily proto here).
 */
public class OpDeviceManagerInjector {
    private static OpDeviceManagerInjector sInstance;

    /**
     * Synchronized so two first calls racing cannot create two instances.
     */
    public static synchronized OpDeviceManagerInjector getInstance() {
        if (sInstance == null) {
            sInstance = new OpDeviceManagerInjector();
        }
        return sInstance;
    }

    /**
     * Records the event through OSTracker under the app id in extraData ("appid"); without one
     * OSTracker drops the event.
     */
    public void preserveOsData(Context context, String event, HashMap<String, String> eventData,
            HashMap<String, String> extraData) {
        // extraData must not be null; the tracker is built anew for each event and is not kept.
        new OSTracker(context, extraData.get("appid")).onEvent(event, eventData);
    }
}
