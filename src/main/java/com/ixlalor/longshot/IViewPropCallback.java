/*
 * Declares an empty callback binder type that is handed with a string to dumpViewInfo. Stub
 * attaches itself under DESCRIPTOR so that asInterface can reach the local object. asInterface
 * gives null for a null binder or for a binder without that object.
 */
package com.ixlalor.longshot;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback that dumpViewInfo passes on to the service; nothing here calls a method on it.
 */
public interface IViewPropCallback extends IInterface {
    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements IViewPropCallback {
        public static final String DESCRIPTOR = "com.ixlalor.longshot.IViewPropCallback";

        public Stub() {
            // Runs in every constructor, so any Stub instance is found by asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static IViewPropCallback asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            return (IViewPropCallback) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
