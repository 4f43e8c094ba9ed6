/*
 * Exposes only the bug report dump, without RemoteException.
 */
package com.ixlalor.os;

/**
 * What the registry's ONEPLUS_EXSERVICEMANAGER entry offers.
 */
public interface IOnePlusExServiceManager {
    public void dumpLightBugreport(String tag);
}
