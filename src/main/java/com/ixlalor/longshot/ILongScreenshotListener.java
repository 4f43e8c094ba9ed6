/*
 * Declares a marker binder type for long screenshot listeners, passed to registerLongshotListener
 * and unregisterLongshotListener. Stub attaches itself under DESCRIPTOR so that asInterface can
 * return the local object.
 */
package com.ixlalor.longshot;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Listener passed on to the long screenshot service; nothing here calls a method on it.
 */
public interface ILongScreenshotListener extends IInterface {
    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements ILongScreenshotListener {
        /**
         * Must match the string asInterface queries; a mismatch makes it return null.
         */
        public static final String DESCRIPTOR = "com.ixlalor.longshot.ILongScreenshotListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static ILongScreenshotListener asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            return (ILongScreenshotListener) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
