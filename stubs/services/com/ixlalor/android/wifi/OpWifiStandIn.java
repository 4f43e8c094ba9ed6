package com.ixlalor.android.wifi;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's Wi-Fi service behind "oneplus_wifi_service" (OpWifiManager). It keeps
 * the driver settings, factory-test commands and network events it is sent. The tables a test
 * fills (apClients, clientAddrTime, nvMacs, dupIfaces) stand for what the driver and the hotspot
 * report.
 */
public class OpWifiStandIn extends IOpWifi.Stub {
    /** One object for the whole JVM: a manager keeps the first service object it finds. */
    public static final OpWifiStandIn INSTANCE = new OpWifiStandIn();

    public int count;
    public boolean pktLog;
    public final List<String> ftmLog = new ArrayList<>();
    public int band;
    public boolean scanable;
    public int stbc;
    public int hotspotRate;
    public boolean ftmMode;
    public boolean sar;
    public boolean sarTest;
    public boolean qPower;
    public final Map<String, Integer> nets = new HashMap<>();
    public final Map<String, String> gateways = new HashMap<>();
    public final List<Object> apClients = new ArrayList<>();
    public final Map<String, String> clientAddrTime = new HashMap<>();
    public final List<String> nvMacs = new ArrayList<>();
    public final Set<String> dupIfaces = new HashSet<>();

    /** Clears the shared object and registers it under the service name. */
    public static OpWifiStandIn register() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OpWifiManager.ONEPLUS_WIFI_SERVICE, IOpWifi.class,
                INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        count = 0;
        pktLog = false;
        ftmLog.clear();
        band = 0;
        scanable = false;
        stbc = 0;
        hotspotRate = 0;
        ftmMode = false;
        sar = false;
        sarTest = false;
        qPower = false;
        nets.clear();
        gateways.clear();
        apClients.clear();
        clientAddrTime.clear();
        nvMacs.clear();
        dupIfaces.clear();
    }

    public boolean testOpWifi() {
        count++;
        return true;
    }

    public boolean enablePktLog(boolean enable) {
        pktLog = enable;
        return true;
    }

    public boolean runFtmCommand(String cmd, String param) {
        ftmLog.add(cmd + " " + param);
        return cmd != null && !cmd.isEmpty();
    }

    public boolean setWifiBand(int band) {
        this.band = band;
        return true;
    }

    public boolean setWifiScanable(boolean enable) {
        scanable = enable;
        return true;
    }

    public boolean setSTBCState(int value) {
        stbc = value;
        return true;
    }

    public boolean setHotspotRate(int rateValue) {
        hotspotRate = rateValue;
        return true;
    }

    public List<Object> getWifiApClientsChanged() {
        return new ArrayList<>(apClients);
    }

    public Map<String, String> getWifiClientAddrTimeMap() {
        return new HashMap<>(clientAddrTime);
    }

    public boolean setFtmMode(boolean enable) {
        ftmMode = enable;
        return true;
    }

    public List<String> getWifiMacFromNvItem() {
        return new ArrayList<>(nvMacs);
    }

    public boolean enableSarExt(boolean enabled, boolean isTest) {
        sar = enabled;
        sarTest = isTest;
        return true;
    }

    public boolean setQPower(boolean enable) {
        qPower = enable;
        return true;
    }

    public boolean handleNetworkConntected(int netId, String ifname) {
        nets.put(ifname, netId);
        return ifname != null;
    }

    public boolean handleNetworkDisconntected(String ifname) {
        return nets.remove(ifname) != null;
    }

    public boolean handleLinkPropertiesChanged(String gatewayIp, String ifname) {
        gateways.put(ifname, gatewayIp);
        return nets.containsKey(ifname);
    }

    public boolean checkDupMac(String ifname) {
        return dupIfaces.contains(ifname);
    }
}
