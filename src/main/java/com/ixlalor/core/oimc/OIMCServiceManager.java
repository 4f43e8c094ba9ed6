/*
 * Every method has the same shape: fetch the service from getDefault, log a warning if it is null,
 * else call the same-named method and print any RemoteException. No method throws to its caller,
 * so a missing service and a failed call look the same except through the status or config result.
 * A new method should keep this shape.
 */
package com.ixlalor.core.oimc;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

/**
 * Client-side wrapper over the OIMC system service registered as OIMC_SERVICE. Each call fetches
 * the shared proxy and forwards its arguments unchanged; with no service it only logs and returns
 * the failure value (ACTION_INVALID for the status, null for the config).
 */
public class OIMCServiceManager implements IOIMCServiceManager {

    private static final String TAG = "OIMCServiceManager";
    /**
     * The ServiceManager name looked up by create; it must match the name the service registers
     * under.
     */
    public static final String OIMC_SERVICE = "oimc_service";

    /**
     * Shared by all instances because sCREATOR is static; returns null while no service is found,
     * and callers must check for that.
     */
    public static IOIMCService getDefault() {
        return sCREATOR.get();
    }

    /**
     * Singleton keeps only a non-null result, so a missing service is looked up again on the next
     * call.
     */
    private static final Singleton<IOIMCService> sCREATOR = new Singleton<IOIMCService>() {
        protected IOIMCService create() {
            // A null binder is logged at error level on every attempt, because the lookup repeats
            // until it succeeds.
            IBinder b = ServiceManager.getService(OIMC_SERVICE);
            if (b == null) {
                Log.e(TAG, "can't get service binder: " + OIMC_SERVICE);
                return null;
            }
            // Stub.asInterface gives null for a binder with no local IOIMCService, so a non-null
            // binder can still leave getDefault null.
            return IOIMCService.Stub.asInterface(b);
        }
    };

    public void addFuncRule(OIMCRule rule, int flag) {
        // Fetched on every call instead of kept in a field, so a service that appears later is
        // picked up.
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.addFuncRule(rule, flag);
            } catch (RemoteException e) {
                // The exception is only printed; the method returns normally as if the call had
                // worked.
                e.printStackTrace();
            }
        } else {
            // With no service, each call logs twice: the error from create and this warning.
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    public void removeFuncRule(OIMCRule rule, int flag) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.removeFuncRule(rule, flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    public void addFuncRuleGlobal(OIMCRule rule) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.addFuncRuleGlobal(rule);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    public void removeFuncRuleGlobal(OIMCRule rule) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.removeFuncRuleGlobal(rule);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    public void runRuleGlobal(OIMCRule rule) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.runRuleGlobal(rule);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    public void notifyModeChange(String mode, int status, int flag) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.notifyModeChange(mode, status, flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    /**
     * The action is passed on as it is; for a local function it is an OIMCRemoteActionStub that
     * runs the function on its handler.
     */
    public void registerRemoteAction(String actionhdl, IOIMCRemoteAction action) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.registerRemoteAction(actionhdl, action);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    public void unRegisterRemoteAction(String actionhdl) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                service.unRegisterRemoteAction(actionhdl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
    }

    public int getRemoteFuncStatus(String actionhdl) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                // The service's status is returned as it is; only the two failure paths fall
                // through.
                return service.getRemoteFuncStatus(actionhdl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
        // Reached both when the service is missing and when the call threw, so ACTION_INVALID
        // cannot tell those apart.
        return OIMCFunction.ACTION_INVALID;
    }

    public String[] getRemoteFuncConfig(String actionhdl) {
        IOIMCService service = getDefault();
        if (service != null) {
            try {
                // Whatever array the service gives is returned unchanged.
                return service.getRemoteFuncConfig(actionhdl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OIMCService disconnected");
        }
        // Null for both failure cases, so callers must check the result before using it.
        return null;
    }
}
