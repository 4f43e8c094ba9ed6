/*
 * Declares the binder contract for the Iris service. It reads integer commands by function id and
 * sends string commands. It also carries display mode change notices around a mode switch, MEMC
 * maps, and color temperature mode and values. A service object extends Stub, whose constructor
 * attaches it under DESCRIPTOR. Clients convert a binder with asInterface, which returns null for
 * a null binder or for one with no local object attached.
 */
package com.ixlalor.iris;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the service registered as OneplusIrisManager.OP_IRIS_SERVICE.
 */
public interface IOnePlusIris extends IInterface {
    int getIrisCommand(int funcId) throws RemoteException;

    void setIrisCommand(String request) throws RemoteException;

    /**
     * Carries the window info ahead of a mode switch; postDisplayModeChange then reports the mode
     * id by itself.
     */
    void prepareDisplayModeChange(OpIrisWindowInfo opIrisWindowInfo) throws RemoteException;

    void postDisplayModeChange(int modeId) throws RemoteException;

    void notifyRecentAnimatorStatus(boolean isAnimating) throws RemoteException;

    void userSwitch(int userid) throws RemoteException;

    int getPreferedModeId(int modeId) throws RemoteException;

    /**
     * Both map getters return String-to-String maps, and nothing here fixes the key or value
     * format.
     */
    Map<String, String> getMemcRateMap() throws RemoteException;

    Map<String, String> getMemcAppTypeMap() throws RemoteException;

    String getUrl() throws RemoteException;

    void setColorTemperatureMode(int mode) throws RemoteException;

    int getColorTemperatureMode() throws RemoteException;

    void setAutoColorTemperature(int value) throws RemoteException;

    void setManualColorTemperature(int value) throws RemoteException;

    void screenStateChange(int state) throws RemoteException;

    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements IOnePlusIris {
        /**
         * Must match on both sides, or asInterface gets null from queryLocalInterface.
         */
        public static final String DESCRIPTOR = "com.ixlalor.iris.IOnePlusIris";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static IOnePlusIris asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            return (IOnePlusIris) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
