/*
 * Declares the calls of a Wi-Fi binder service and the Stub base that the service object extends.
 * The calls cover test and logging switches, factory test commands and mode, band, scan, STBC,
 * hotspot rate, SAR and power settings, lookups of access point clients and MAC addresses, and
 * notices of network connect, disconnect and link changes per interface. Most calls return a
 * boolean result.
 */
package com.ixlalor.android.wifi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of the service registered as OpWifiManager.ONEPLUS_WIFI_SERVICE.
 */
public interface IOpWifi extends IInterface {
    boolean testOpWifi() throws RemoteException;

    boolean enablePktLog(boolean enable) throws RemoteException;

    boolean runFtmCommand(String cmd, String param) throws RemoteException;

    boolean setWifiBand(int band) throws RemoteException;

    boolean setWifiScanable(boolean enable) throws RemoteException;

    boolean setSTBCState(int value) throws RemoteException;

    boolean setHotspotRate(int rateValue) throws RemoteException;

    /**
     * List<Object> gives callers no element type, so they must know what the service puts in the
     * list.
     */
    List<Object> getWifiApClientsChanged() throws RemoteException;

    Map<String, String> getWifiClientAddrTimeMap() throws RemoteException;

    boolean setFtmMode(boolean enable) throws RemoteException;

    List<String> getWifiMacFromNvItem() throws RemoteException;

    boolean enableSarExt(boolean enabled, boolean isTest) throws RemoteException;

    boolean setQPower(boolean enable) throws RemoteException;

    /**
     * Network events come in three calls: connected with a netId and interface name, disconnected
     * by interface name, and a gateway change for an interface.
     */
    boolean handleNetworkConntected(int netId, String ifname) throws RemoteException;

    boolean handleNetworkDisconntected(String ifname) throws RemoteException;

    boolean handleLinkPropertiesChanged(String gatewayIp, String ifname) throws RemoteException;

    boolean checkDupMac(String ifname) throws RemoteException;

    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements IOpWifi {
        public static final String DESCRIPTOR = "com.ixlalor.android.wifi.IOpWifi";

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this same object for its binder.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static IOpWifi asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            // Null when no object is attached under this descriptor, so callers must check the
            // result even for a non-null binder.
            return (IOpWifi) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
