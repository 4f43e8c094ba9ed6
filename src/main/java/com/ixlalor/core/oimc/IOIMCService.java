/*
 * Declares the service side of OIMC: rules that tie a mode to a function are added, removed or
 * run, mode changes are reported with a status, and remote actions are registered under a handle
 * and then queried for status and config. The Stub base lets asInterface return the local service
 * object for its binder.
 */
package com.ixlalor.core.oimc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the OIMC system service; OIMCServiceManager forwards each call to it.
 */
public interface IOIMCService extends IInterface {

    /**
     * The flag argument separates these calls from the Global variants, which take the rule alone.
     */
    public void addFuncRule(OIMCRule rule, int flag) throws RemoteException;
    public void removeFuncRule(OIMCRule rule, int flag) throws RemoteException;
    public void addFuncRuleGlobal(OIMCRule rule) throws RemoteException;
    public void removeFuncRuleGlobal(OIMCRule rule) throws RemoteException;
    public void runRuleGlobal(OIMCRule rule) throws RemoteException;
    public void notifyModeChange(String mode, int status, int flag) throws RemoteException;
    /**
     * actionhdl is the key the action is stored under; unRegisterRemoteAction, getRemoteFuncStatus
     * and getRemoteFuncConfig name the same action by it.
     */
    public void registerRemoteAction(String actionhdl, IOIMCRemoteAction action) throws RemoteException;
    public void unRegisterRemoteAction(String actionhdl) throws RemoteException;
    public int getRemoteFuncStatus(String actionhdl) throws RemoteException;
    public String[] getRemoteFuncConfig(String actionhdl) throws RemoteException;

    /**
     * Its constructor attaches it under DESCRIPTOR, and asInterface returns null for a binder with
     * nothing attached there.
     */
    public static abstract class Stub extends android.os.Binder implements IOIMCService {
        public static final String DESCRIPTOR = "com.ixlalor.core.oimc.IOIMCService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOIMCService asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            return (IOIMCService) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
