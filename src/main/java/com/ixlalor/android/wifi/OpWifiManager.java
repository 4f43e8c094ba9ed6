package com.ixlalor.android.wifi;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

import java.util.List;
import java.util.Map;

/**
 * Client-side wrapper over the binder service registered as ONEPLUS_WIFI_SERVICE. Every method
 * returns false or null both when the service is absent and when the call throws RemoteException,
 * so callers cannot tell a refusal from an unreachable service.
 */
public class OpWifiManager implements IOpWifiManager{
    private static final String TAG = "OpWifiManager";

    private static final boolean DEBUG = true;
    public static final String ONEPLUS_WIFI_SERVICE = "oneplus_wifi_service";
    /**
     * May return null when the service is not registered; every caller checks before use.
     */
    public static IOpWifi getDefault() {
        return (IOpWifi) sCREATOR.get();
    }
    /**
     * android.util.Singleton keeps only a non-null result, so a failed lookup is retried on the
     * next getDefault call. A proxy once obtained is reused even if the service process later
     * dies; calls on it then throw RemoteException and the wrappers return their defaults.
     */
    private static final Singleton<IOpWifi> sCREATOR = new Singleton<IOpWifi>() {
        protected IOpWifi create() {
            IBinder b = ServiceManager.getService(ONEPLUS_WIFI_SERVICE);
            if(null == b) {
                Log.e(TAG,"can't get service binder: OpWifiManager");
                return null;
            }
            IOpWifi ret = IOpWifi.Stub.asInterface(b);
            if( null == ret ) {
                Log.e(TAG,"can't get service interface: OpWifiManager");
            }
            return ret;
        }
    };

    public boolean testOpWifi() {
        IOpWifi service = getDefault();
        boolean erron = false;
        if (service != null) {
            // Only RemoteException is caught here and in every method below; other runtime
            // exceptions from the proxy reach the caller.
            try {
                erron = service.testOpWifi();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean enablePktLog(boolean enable) {
        IOpWifi service = getDefault();
        boolean erron = false;
        if (service != null) {
            try {
                erron = service.enablePktLog(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean runFtmCommand(String cmd, String param) {
        IOpWifi service = getDefault();
        boolean erron = false;
        if (service != null) {
            try {
                erron = service.runFtmCommand(cmd, param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean setWifiBand(int band) {
        IOpWifi service = getDefault();
        boolean erron = false;
        if (service != null) {
            try {
                erron = service.setWifiBand(band);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean setWifiScanable(boolean enable) {
        IOpWifi service = getDefault();
        boolean erron = false;
        if (service != null) {
            try {
                erron = service.setWifiScanable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean setSTBCState(int value) {
        IOpWifi service = getDefault();
        boolean erron = false;
        if (service != null) {
            try {
                erron = service.setSTBCState(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    /**
     * The result is the service's boolean reply, whatever the local name suggests; it is false
     * when the service is unreachable.
     */
    public boolean setHotspotRate(int rateValue) {
        IOpWifi service = getDefault();
        boolean maxRate = false;
        if (service != null) {
            try {
                maxRate = service.setHotspotRate(rateValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return maxRate;
    }

    /**
     * Returns null, not an empty list, when the service is missing or the call fails; an empty
     * list means the service did answer.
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
     * Same rule as above: null means the service was not reached, not that no clients are known.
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
     * Null on any failure; an empty list comes only from the service itself.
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

    public boolean enableSarExt (boolean enabled, boolean isTest) {
        boolean erron = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                erron = service.enableSarExt(enabled, isTest);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean setQPower(boolean enable) {
        boolean erron = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                erron = service.setQPower(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    /**
     * netId and ifname are passed through unchecked, so a null ifname reaches the service as is.
     */
    public boolean handleNetworkConntected(int netId, String ifname) {
        boolean erron = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                erron = service.handleNetworkConntected(netId, ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean handleNetworkDisconntected(String ifname) {
        boolean erron = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                erron = service.handleNetworkDisconntected(ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean handleLinkPropertiesChanged(String gatewayIp, String ifname) {
        boolean erron = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                erron = service.handleLinkPropertiesChanged(gatewayIp, ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }

    public boolean checkDupMac(String ifname) {
        boolean erron = false;
        IOpWifi service = getDefault();
        if (service != null) {
            try {
                erron = service.checkDupMac(ifname);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG,"OpWifiManager disconnected");
        }
        return erron;
    }
}
