/*
 * Declares an empty listener type that is registered with and removed from the general service
 * through IOnePlusService's front-activity calls. Stub attaches itself under DESCRIPTOR so that
 * asInterface can recover the local object.
 */
package com.ixlalor.frontmonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback binder that the "opservice" service holds for front-activity changes.
 */
public interface IFrontListener extends IInterface {
    /** Base of the listener side; the service reaches the local object behind the binder. */
    public static abstract class Stub extends Binder implements IFrontListener {
        public static final String DESCRIPTOR = "com.ixlalor.frontmonitor.IFrontListener";

        public Stub() {
            // Without this, queryLocalInterface returns null and asInterface yields null for the
            // listener.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that carries no local IFrontListener. */
        public static IFrontListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IFrontListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
