/*
 * Stateless empty class; its public constructor takes no arguments.
 */
package net.ixlalor.odm;

/**
 * Created by the OneplusContextImpl registry; nothing calls a member on it.
 */
public class OpDeviceManager {
    public OpDeviceManager() {
    }
}
