/*
 * Declares the binder contract for the extended service: it dumps a light bug report under a tag
 * and looks up a vibration scene id for a ringtone per user. A service object extends Stub, whose
 * constructor attaches it under DESCRIPTOR. asInterface casts the result of queryLocalInterface,
 * so it returns null both for a null binder and for one without a local object.
 */
package com.ixlalor.os;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the "OnePlusExService" system service (OnePlusExServiceManager.EXSERVICE;
 * OnePlusRingtoneManager looks it up by the same name).
 */
public interface IOnePlusExService extends IInterface {
    void dumpLightBugreport(String tag) throws RemoteException;
    /**
     * Unlike IOnePlusRingtoneManager.getVibratorSceneId, this takes a user id instead of a
     * Context.
     */
    int getUserVibratorSceneId(Uri ringtoneUri, int userId) throws RemoteException;

    /** Base of the service side; a client reaches the local object behind the binder. */
    public static abstract class Stub extends Binder implements IOnePlusExService {
        public static final String DESCRIPTOR = "com.ixlalor.os.IOnePlusExService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that carries no local IOnePlusExService. */
        public static IOnePlusExService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IOnePlusExService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
