/*
 * Same calls as IOnePlusIris, with identical parameters and return types but without
 * RemoteException. An implementation that forwards to the binder must catch failures and choose
 * which int, map or string to return in their place.
 */
package com.ixlalor.iris;

import java.util.Map;

/**
 * OneplusIrisManager: the registry entry ONEPLUS_IRIS_SERVICE as the framework calls it.
 */
public interface IOneplusIrisManager {
    int getIrisCommand(int funcId);

    void setIrisCommand(String request);

    void prepareDisplayModeChange(OpIrisWindowInfo opIrisWindowInfo);

    void postDisplayModeChange(int modeId);

    void notifyRecentAnimatorStatus(boolean isAnimating);

    void userSwitch(int userid);

    int getPreferedModeId(int modeId);

    Map<String, String> getMemcRateMap();

    Map<String, String> getMemcAppTypeMap();

    String getUrl();

    void setColorTemperatureMode(int mode);

    int getColorTemperatureMode();

    void setAutoColorTemperature(int value);

    void setManualColorTemperature(int value);

    void screenStateChange(int state);
}
