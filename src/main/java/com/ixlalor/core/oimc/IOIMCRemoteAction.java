/*
 * Declares a remote action with start, stop and config calls, plus the Stub base the action object
 * extends.
 */
package com.ixlalor.core.oimc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of a remote action: the OIMC service calls it to start, stop or configure a
 * function that lives in another process.
 */
public interface IOIMCRemoteAction extends IInterface {

    /**
     * Each call returns an int result; onStart and onStop take an argument array, onConfig a
     * single string.
     */
    public int onStart(String[] args) throws RemoteException;
    public int onStop(String[] args) throws RemoteException;
    public int onConfig(String args) throws RemoteException;

    /**
     * Its constructor attaches the object under DESCRIPTOR so asInterface can give it back, and
     * asInterface yields null for a binder with nothing attached under that descriptor.
     */
    public static abstract class Stub extends android.os.Binder implements IOIMCRemoteAction {
        public static final String DESCRIPTOR = "com.ixlalor.core.oimc.IOIMCRemoteAction";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOIMCRemoteAction asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            return (IOIMCRemoteAction) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
