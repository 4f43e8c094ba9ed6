/*
 * Mirrors IOneplusColorDisplay method for method, with the same parameters, but no signature
 * declares RemoteException. Callers of the registry entry therefore need no try/catch. Because
 * RemoteException is checked, an implementation that forwards to the binder must catch it itself
 * rather than pass it on.
 */
package com.ixlalor.display;

/**
 * OneplusColorDisplayManager: the registry entry ONEPLUS_COLORDISPLAY_MANAGER as the framework
 * calls it.
 */
public interface IOneplusColorDisplayManager {
    void adjustLightColorGamut(int lightColorGamut);

    void setColorGamutMode(int mode, boolean forceUpdateEVFTMode);

    void setMediaCodecState(boolean enable);

    void notifyCameraStatus(boolean isCameraOpen);

    void setColorTemperature();

    void setGrayColorActivated(boolean enable);

    void setColorBalanceActivated(boolean enable);

    void setColorBalance2GrayColor();

    void setGrayColor2ColorBalance();

    void disableColor(int mode);

    void screenColorModeChange();

    /**
     * Same shape as screenStateChange on IOneplusIrisManager, taking a single int state.
     */
    void screenStateChange(int state);

    void onDCEnable();

    void setNightBrightness();

    void recoverOneplusColorMatrix();

    void setCustomColorTemperature();

    void setPaperColor2GrayColor();

    void setGrayColor2PaperColor();

    void setPaperColorActivated(boolean enable);

    void setColorBalance2PaperColor();

    void setPaperColor2ColorBalance();

    void notifySetUp(int userId);

    void disablelightSensor();

    void updateAutoAssertiveDisplayStatus(boolean enable);

    void enterGoogleMatrix();

    void notifyQSExpanded(boolean enable);

    void exitGoogleMatrix();

    void setActiveModesId(int id);

    void resumeColorMode();

    void setExitFingerPrintModeWay(boolean way);
}
