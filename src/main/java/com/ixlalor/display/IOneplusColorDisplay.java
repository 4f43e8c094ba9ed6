/*
 * Declares the binder contract for the color display service. It has calls that switch color
 * gamut, color balance, gray and paper color modes, color temperature and matrix state, and calls
 * that report screen, camera, codec, quick-settings and setup events to the service. A service
 * object extends Stub, whose constructor attaches it under DESCRIPTOR, and a client turns an
 * IBinder into this type with Stub.asInterface. asInterface only asks queryLocalInterface, so it
 * returns null for any binder that is not such a local object. Every call may still throw
 * RemoteException, as the binder contract requires.
 */
package com.ixlalor.display;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the service registered as OneplusColorDisplayManager.ONEPLUS_COLOR_DISPLAY.
 */
public interface IOneplusColorDisplay extends IInterface {
    void adjustLightColorGamut(int lightColorGamut) throws RemoteException;

    void setColorGamutMode(int mode, boolean forceUpdateEVFTMode) throws RemoteException;

    void setMediaCodecState(boolean enable) throws RemoteException;

    void notifyCameraStatus(boolean isCameraOpen) throws RemoteException;

    void setColorTemperature() throws RemoteException;

    void setGrayColorActivated(boolean enable) throws RemoteException;

    void setColorBalanceActivated(boolean enable) throws RemoteException;

    void setColorBalance2GrayColor() throws RemoteException;

    void setGrayColor2ColorBalance() throws RemoteException;

    void disableColor(int mode) throws RemoteException;

    void screenColorModeChange() throws RemoteException;

    void screenStateChange(int state) throws RemoteException;

    void onDCEnable() throws RemoteException;

    void setNightBrightness() throws RemoteException;

    void recoverOneplusColorMatrix() throws RemoteException;

    void setCustomColorTemperature() throws RemoteException;

    void setPaperColor2GrayColor() throws RemoteException;

    void setGrayColor2PaperColor() throws RemoteException;

    void setPaperColorActivated(boolean enable) throws RemoteException;

    void setColorBalance2PaperColor() throws RemoteException;

    void setPaperColor2ColorBalance() throws RemoteException;

    void notifySetUp(int userId) throws RemoteException;

    void disablelightSensor() throws RemoteException;

    void updateAutoAssertiveDisplayStatus(boolean enable) throws RemoteException;

    void enterGoogleMatrix() throws RemoteException;

    void notifyQSExpanded(boolean enable) throws RemoteException;

    void exitGoogleMatrix() throws RemoteException;

    void setActiveModesId(int id) throws RemoteException;

    void resumeColorMode() throws RemoteException;

    void setExitFingerPrintModeWay(boolean way) throws RemoteException;

    /**
     * Base of the local object; a binder from another process is not handled (no proxy).
     */
    public static abstract class Stub extends android.os.Binder implements IOneplusColorDisplay {
        /**
         * Shared by attachInterface and queryLocalInterface; if the two sides use different
         * strings, asInterface returns null.
         */
        public static final String DESCRIPTOR = "com.ixlalor.display.IOneplusColorDisplay";

        public Stub() {
            // Registers this object so that queryLocalInterface(DESCRIPTOR) on it returns itself,
            // which is what asInterface relies on.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, else the local service object attached under DESCRIPTOR. */
        public static IOneplusColorDisplay asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            // queryLocalInterface yields null when nothing was attached under DESCRIPTOR, so
            // callers must null-check the result as well as the binder.
            return (IOneplusColorDisplay) b.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
