/*
 * Same seventeen calls as IOpWifi, with the same names, parameters and return types, but without
 * RemoteException, so a binder failure has to be handled inside the implementation and never
 * reaches callers as a checked exception.
 */
package com.ixlalor.android.wifi;

import java.util.List;
import java.util.Map;

/**
 * OpWifiManager: the registry entry ONEPLUS_WIFI_MANAGER as the framework calls it.
 */
public interface IOpWifiManager {
    boolean testOpWifi();

    boolean enablePktLog(boolean enable);

    /**
     * Command and parameter are both plain strings, passed on as they are.
     */
    boolean runFtmCommand(String cmd, String param);

    boolean setWifiBand(int band);

    boolean setWifiScanable(boolean enable);

    boolean setSTBCState(int value);

    boolean setHotspotRate(int rateValue);

    List<Object> getWifiApClientsChanged();

    Map<String, String> getWifiClientAddrTimeMap();

    boolean setFtmMode(boolean enable);

    List<String> getWifiMacFromNvItem();

    boolean enableSarExt(boolean enabled, boolean isTest);

    boolean setQPower(boolean enable);

    boolean handleNetworkConntected(int netId, String ifname);

    boolean handleNetworkDisconntected(String ifname);

    boolean handleLinkPropertiesChanged(String gatewayIp, String ifname);

    boolean checkDupMac(String ifname);
}
