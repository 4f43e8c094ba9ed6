/*
 * Keeps one OnePlusServiceManager in a static field so that every static caller shares it.
 */
package com.ixlalor.os;

/**
 * Static entry to the config lists of the "opservice" service, for framework code that holds no
 * OnePlusServiceManager of its own.
 */
public class OpCompatibilityManagerInjector {
    /**
     * Built once during class initialisation and shared by all callers, so no lookup happens per
     * call here.
     */
    private static final OnePlusServiceManager sServiceManager = new OnePlusServiceManager();

    /**
     * True when the service's list of this type holds verifyStr. A missing or failing service
     * gives false, so the caller's built-in list decides.
     */
    public static boolean isInConfigList(int type, String verifyStr) {
        return sServiceManager.isInConfigList(type, verifyStr);
    }
}
