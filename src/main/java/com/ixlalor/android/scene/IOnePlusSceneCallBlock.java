/*
 * Declares the call-blocker and e-sport binder service and the Stub base its implementation
 * extends. The checks answer whether an activity start, a sound, a vibration, a display-over-app
 * window or a notification should be blocked or muted for a package, and updatePis and needUpdate
 * take part in refreshing the service's data. The Stub links the service object to its own binder
 * so asInterface can return it directly.
 */
package com.ixlalor.android.scene;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

/**
 * Binder interface of the "opscenecallblock" system service (call blocker and e-sport mode).
 */
public interface IOnePlusSceneCallBlock extends IInterface {
    /**
     * Both the target, as intent and ResolveInfo, and the caller, as uid and the isFromSystemUI
     * flag, are passed, so the service can decide from both sides together.
     */
    boolean isCallBlockedWithUid(String pkgName, int userId, Intent intent, ResolveInfo rInfo, int callingUid,
            boolean isFromSystemUI) throws RemoteException;
    /**
     * Four muting checks put the same question for different audio inputs: AudioAttributes, a
     * vibration usage hint, a raw usage value and a stream type.
     */
    boolean isMutedByCallBlocker(String pkgName, AudioAttributes aa) throws RemoteException;
    boolean isVibratorUsageMutedByCallBlocker(String contextPkgName, int usageHint, String pkgName) throws RemoteException;
    boolean isUsageMutedByCallBlocker(String pkgName, int audioUsage) throws RemoteException;
    boolean isStreamMutedByCallBlocker(String pkgName, int streamType) throws RemoteException;
    boolean isBlockDisplayOverApp(int type, String pkgName) throws RemoteException;
    boolean isNotificationMutedByCallBlocker(String pkgName, int userId, StatusBarNotification sbn) throws RemoteException;
    boolean isNotificationMutedByESport(StatusBarNotification sbn) throws RemoteException;
    void updatePis() throws RemoteException;
    boolean needUpdate(Intent intent) throws RemoteException;

    /** Base of the service side; a client reaches the local object behind the binder. */
    public static abstract class Stub extends Binder implements IOnePlusSceneCallBlock {
        public static final String DESCRIPTOR = "com.ixlalor.android.scene.IOnePlusSceneCallBlock";

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this object for its own binder.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that carries no local IOnePlusSceneCallBlock. */
        public static IOnePlusSceneCallBlock asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // For a binder with nothing attached under DESCRIPTOR, queryLocalInterface gives null,
            // so callers must check the result.
            return (IOnePlusSceneCallBlock) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
