/*
 * Adapts a remote action to IOPFunction and uses a death recipient to watch the remote side. Every
 * read or write of the held action is synchronized on this object. While nothing is bound, calls
 * do nothing and report success.
 */
package com.ixlalor.core.oimc;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * RemoteFunction wrapper for OIMCFunction
 *
 */

public class OIMCRemoteFunc implements IOPFunction, IBinder.DeathRecipient{

    /**
     * Null while unbound; changed only under the object lock.
     */
    IOIMCRemoteAction mAction;

    public OIMCRemoteFunc(IOIMCRemoteAction remote_action) {
        mAction = remote_action;
    }

    public OIMCRemoteFunc() {
        mAction = null;
    }

    public int start(Object args) {
        synchronized(this) {
            if (mAction != null) {
                try {
                    mAction.onStart((String[]) args);
                } catch (RemoteException e) {
                    return -1;
                }
            }
        }
        return 0;
    }

    public int stop(Object args) {
        synchronized(this) {
            if (mAction != null) {
                try {
                    mAction.onStop((String[]) args);
                } catch (RemoteException e) {
                    return -1;
                }
            }
        }
        return 0;
    }

    public int config(Object args) {
        synchronized(this) {
            if (mAction != null) {
                try {
                    // Unlike start and stop, config casts its argument to a single String, not an
                    // array.
                    mAction.onConfig((String)args);
                } catch (RemoteException e) {
                    return -1;
                }
            }
        }
        return 0;

    }

    public boolean bindRemoteAction(IOIMCRemoteAction remote_action) {
        synchronized (this) {

            // Binding the same action again does nothing; this also returns true when both
            // references are null.
            if (mAction == remote_action)
                return true;

            if (mAction != null) {
                IBinder binder = mAction.asBinder();
                // The old action is unlinked first, so its death can no longer clear the new one.
                binder.unlinkToDeath(this, 0);
                mAction = null;
            }

            IBinder binder = remote_action.asBinder();
            try {
                binder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                // If linking fails, for example because the remote side has already died, the
                // previous action has already been dropped and mAction stays null.
                return false;
            }

            mAction = remote_action;
        }

        return true;

    }

    public boolean unBindRemoteAction() {
        synchronized (this) {

            if (mAction != null) {
                IBinder binder = mAction.asBinder();
                binder.unlinkToDeath(this, 0);
                mAction = null;
            }
        }

        return true;
    }

    /**
     * Runs when the linked process dies and clears the action, so later calls do nothing.
     */
    public void binderDied() {
        synchronized (this) {
            if (mAction != null) {
                IBinder binder = mAction.asBinder();
                binder.unlinkToDeath(this, 0);
                mAction = null;
            }
        }
    }
}
