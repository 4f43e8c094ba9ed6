/*
 * Declares the calls of a game vibration binder service and the Stub base its implementation
 * extends. The calls cover a per-package session opened by init and closed by release, game start
 * and online config state, the list of supported games, touch zone data passed as int arrays, the
 * screen size and forwarded pointer events.
 */
package com.ixlalor.core.gamevibrate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

/**
 * Binder interface of the "game_vibrate_service" system service.
 */
public interface IGameVibrateService extends IInterface {
    void init(String packageName) throws RemoteException;
    void release() throws RemoteException;
    boolean getGameStartFlag() throws RemoteException;
    boolean isOnlineConfigEnable() throws RemoteException;
    String[] getSupportedGame() throws RemoteException;
    void saveZoneInfo(boolean init, boolean requestUpdate) throws RemoteException;
    /**
     * Zone data moves as a plain int array in both directions; the interface fixes no layout or
     * length.
     */
    void setZoneInfo(int[] data) throws RemoteException;
    int[] getZoneInfo() throws RemoteException;
    void setScreenSize() throws RemoteException;
    void onPointerEvent(MotionEvent event) throws RemoteException;

    /** Base of the service side; a client reaches the local object behind the binder. */
    public static abstract class Stub extends Binder implements IGameVibrateService {
        public static final String DESCRIPTOR = "com.ixlalor.core.gamevibrate.IGameVibrateService";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface return this object for its own
            // binder.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that carries no local IGameVibrateService. */
        public static IGameVibrateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Null when nothing is attached under this descriptor, so callers must check the
            // result even for a non-null binder.
            return (IGameVibrateService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
