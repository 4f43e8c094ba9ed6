/*
 * Mirrors IOpPowerController's calls without RemoteException, and adds acquireNetworkTemp, which
 * the binder interface does not have.
 */
package com.ixlalor.android.power;

/**
 * OpPowerControllerManager: the registry entry ONEPLUS_POWERCONTROLLER as the framework calls it.
 */
public interface IOpPowerControllerManager {
    void acquireNetworkTemp();

    void inform1stLightIdle();

    void informDeviceActive();

    boolean isOemDeviceIdleWhitelist(String packageName);
}
