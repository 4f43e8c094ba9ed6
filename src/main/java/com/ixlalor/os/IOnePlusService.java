/*
 * Declares the binder contract for the general service. It covers background power-hungry apps,
 * per-app control modes and the state of each mode, and config list lookups. It also covers fling
 * and velocity hints with a per-package vsync config, media and Bluetooth usage notes keyed by uid
 * and pid, preload cache checks and front-activity listeners. The mode and state setters return an
 * int result. A service object extends Stub, whose constructor attaches it under DESCRIPTOR, and
 * asInterface returns that local object or null.
 */
package com.ixlalor.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixlalor.appboot.AppControlMode;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.highpower.HighPowerApp;

import java.util.List;

/**
 * Binder interface of the "opservice" system service (OnePlusServiceManager.OPSERVICE).
 */
public interface IOnePlusService extends IInterface {
    List<HighPowerApp> getBgPowerHungryList() throws RemoteException;
    /**
     * Takes the package and power level as carried by a HighPowerApp from getBgPowerHungryList.
     */
    void stopBgPowerHungryApp(String pkg, int powerLevel) throws RemoteException;
    List<AppControlMode> getAllAppControlModes(int mode) throws RemoteException;
    int getAppControlMode(String packageName, int mode) throws RemoteException;
    int setAppControlMode(String packageName, int mode, int value) throws RemoteException;
    /**
     * mode selects the control feature; setAppControlState passes on as an int rather than a
     * boolean.
     */
    int getAppControlState(int mode) throws RemoteException;
    int setAppControlState(int mode, int on) throws RemoteException;
    boolean isInConfigList(int type, String verifyStr) throws RemoteException;
    boolean isInSpecialTesting() throws RemoteException;
    void flingEvent(String pkgName, int duration) throws RemoteException;
    void resume(String reason) throws RemoteException;
    void updateVelocity(String pkgName, float currVelocity, double distance) throws RemoteException;
    int getDynamicVsyncConfig(String pkgName) throws RemoteException;
    /**
     * Video and audio each have a start and a stop note, keyed by the same uid and pid pair.
     */
    void noteStartVideo(int uid, int pid) throws RemoteException;
    void noteStopVideo(int uid, int pid) throws RemoteException;
    void noteStartAudio(int uid, int pid) throws RemoteException;
    void noteStopAudio(int uid, int pid) throws RemoteException;
    void noteBluetoothConnectedChanged(String packageName, boolean using) throws RemoteException;
    void noteRfcommSocketToServiceRecord(int uid, int pid) throws RemoteException;
    boolean checkPreLoadCacheEnable(String packageName) throws RemoteException;
    /**
     * Register and unregister both take the IFrontListener itself.
     */
    void registerFrontActivityListener(IFrontListener listener) throws RemoteException;
    void unregisterFrontActivityListener(IFrontListener listener) throws RemoteException;

    /** Base of the service side; a client reaches the local object behind the binder. */
    public static abstract class Stub extends Binder implements IOnePlusService {
        public static final String DESCRIPTOR = "com.ixlalor.os.IOnePlusService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that carries no local IOnePlusService. */
        public static IOnePlusService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IOnePlusService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
