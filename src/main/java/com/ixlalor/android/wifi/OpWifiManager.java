/*
 * Forwards Wi-Fi control and query calls to a system binder service that it looks up by name
 * through ServiceManager. A lazily created static Singleton holds the IOpWifi proxy. Each wrapper
 * method fetches that proxy with getDefault(), makes one remote call and returns the reply. When
 * the service is missing, each wrapper logs a warning; when the call throws RemoteException, it
 * prints the stack trace. In both cases the caller gets false or null instead of an exception. No
 * state is kept beyond the shared proxy, so the calls need no particular order.
 */
package com.ixlalor.android.wifi;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

import java.util.List;
import java.util.Map;

/**
 * Instances have no fields of their own and all state lives in the static proxy, so any number of
 * instances share one connection.
 */
public class OpWifiManager implements IOpWifiManager{
    private static final String TAG = "OpWifiManager";

    private static final boolean DEBUG = true;
    /**
     * create() passes this exact string to ServiceManager, so it must match the name under which
     * the service registers.
     */
    public static final String ONEPLUS_WIFI_SERVICE = "oneplus_wifi_service";
    /**
     * Returns the shared proxy, or null when nothing is registered under the name or the binder
     * yields no interface; each wrapper below checks for null before using it.
     */
    public static IOpWifi getDefault() {
        return sCREATOR.get();
    }
    /**
     * android.util.Singleton stores only a non-null result of create(), so a failed lookup is not
     * cached and the next get() asks ServiceManager again.
     */
    private static final Singleton<IOpWifi> sCREATOR = new Singleton<IOpWifi>() {
        protected IOpWifi create() {
            // ServiceManager.getService returns null when nothing is registered under the name,
            // for example before the service has started.
            IBinder b = ServiceManager.getService(ONEPLUS_WIFI_SERVICE);
            if(null == b) {
                Log.e(TAG,"can't get service binder: OpWifiManager");
                return null;
            }
            // A null from asInterface is logged but still returned, which leaves the singleton
            // empty so a later call can retry.
            IOpWifi ret = IOpWifi.Stub.asInterface(b);
            if( null == ret ) {
                Log.e(TAG,"can't get service interface: OpWifiManager");
            }
            return ret;
        }
    };

    /**
     * Sets the pattern for the wrappers that follow: result starts false, so a missing service, a
     * RemoteException and a real false reply from the service all look the same to the caller.
     */
    public boolean testOpWifi() {
        IOpWifi service = getDefault();
        boolean result = false;
        if (service != null) {
            try {
                result = service.testOpWifi();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OpWifiManager disconnected");
        }
        return result;
    }

    public boolean enablePktLog(boolean enable) {
        IOpWifi service = getDefault();
        boolean result = false;
        if (service != null) {
            try {
                result = service.enablePktLog(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    /**
     * cmd and param go to the service unchanged; there is no null or format check on this side.
     */
    public boolean runFtmCommand(String cmd, String param) {
        IOpWifi service = getDefault();
        boolean result = false;
        if (service != null) {
            try {
                result = service.runFtmCommand(cmd, param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    /**
     * band is passed through as a plain int with no range check here, so the service alone decides
     * which values are valid.
     */
    public boolean setWifiBand(int band) {
        IOpWifi service = getDefault();
        boolean result = false;
        if (service != null) {
            try {
                result = service.setWifiBand(band);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    public boolean setWifiScanable(boolean enable) {
        IOpWifi service = getDefault();
        boolean result = false;
        if (service != null) {
            try {
                result = service.setWifiScanable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    public boolean setSTBCState(int value) {
        IOpWifi service = getDefault();
        boolean result = false;
        if (service != null) {
            try {
                result = service.setSTBCState(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    /**
     * The result is the service's boolean reply; it is false when the service is unreachable.
     */
    public boolean setHotspotRate(int rateValue) {
        IOpWifi service = getDefault();
        boolean result = false;
        if (service != null) {
            try {
                result = service.setHotspotRate(rateValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when the service is missing or the call fails, so callers
     * must check for null before iterating.
     */
    public List<Object> getWifiApClientsChanged() {
        List<Object> clientsChanged = null;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                clientsChanged = service.getWifiApClientsChanged();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return clientsChanged;
    }

    /**
     * Follows the same null-on-failure rule as getWifiApClientsChanged; this side adds no default
     * entries to the map the service returns.
     */
    public Map<String, String> getWifiClientAddrTimeMap() {
        Map<String, String> clientsExpiresMap = null;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                clientsExpiresMap = service.getWifiClientAddrTimeMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return clientsExpiresMap;
    }

    public boolean setFtmMode(boolean enable) {
        boolean setMode = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                setMode = service.setFtmMode(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return setMode;
    }

    /**
     * A null return means the service could not be reached or the call threw; otherwise the list
     * is passed back exactly as the service sent it.
     */
    public List<String> getWifiMacFromNvItem() {
        List<String> mac = null;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                mac = service.getWifiMacFromNvItem();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return mac;
     }

    /**
     * Both flags travel in a single remote call, so the service receives them together rather than
     * as two separate updates.
     */
    public boolean enableSarExt (boolean enabled, boolean isTest) {
        boolean result = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                result = service.enableSarExt(enabled, isTest);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    public boolean setQPower(boolean enable) {
        boolean result = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                result = service.setQPower(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    /**
     * netId and ifname are forwarded as given; this class keeps no record of connected networks
     * between this call and the matching disconnect call.
     */
    public boolean handleNetworkConntected(int netId, String ifname) {
        boolean result = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                result = service.handleNetworkConntected(netId, ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    public boolean handleNetworkDisconntected(String ifname) {
        boolean result = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                result = service.handleNetworkDisconntected(ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    /**
     * gatewayIp is passed as a string with no parsing or validation here, so a malformed or null
     * address reaches the service unchanged.
     */
    public boolean handleLinkPropertiesChanged(String gatewayIp, String ifname) {
        boolean result = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                result = service.handleLinkPropertiesChanged(gatewayIp, ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }

    /**
     * False is returned both when the service replies false and when the service is unreachable or
     * the call fails; only the log distinguishes the two cases.
     */
    public boolean checkDupMac(String ifname) {
        boolean result = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                result = service.checkDupMac(ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return result;
    }
}
