/*
 * Same two calls as IOpBluetooth, but without RemoteException, so callers need no binder error
 * handling.
 */
package com.ixlalor.android.bluetooth;

/**
 * OpBluetoothManagerBase: the registry entry ONEPLUS_BLUETOOTH_MANAGER as the framework calls it.
 */
public interface IOpBluetoothManager {
    boolean systemReady();

    boolean reportEnableInfo(boolean enable, int reason, String packageName);
}
