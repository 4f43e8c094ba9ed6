/*
 * Declares the two calls of the screen mode binder service, a refresh rate for the window named by
 * a token and a full-screen scenario flag, with the Stub base an implementation extends.
 */
package com.ixlalor.android.screenmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the "opscreenmode" system service (per-window refresh rate).
 */
public interface IOpScreenMode extends IInterface {
    void setRefreshRate(IBinder token, int rate) throws RemoteException;
    void updateScenario(int fullScreen) throws RemoteException;

    /** Base of the service side; a client reaches the local object behind the binder. */
    public static abstract class Stub extends Binder implements IOpScreenMode {
        public static final String DESCRIPTOR = "com.ixlalor.android.screenmode.IOpScreenMode";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface find this object again.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that carries no local IOpScreenMode. */
        public static IOpScreenMode asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives null when nothing is attached under this descriptor, so
            // even a non-null binder can give a null result.
            return (IOpScreenMode) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
