package com.ixlalor.iris;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's Iris display chip service behind "op_iris_service" (OneplusIrisManager).
 * It keeps the requests, display mode changes and colour temperature settings it is sent. The
 * tables a test fills (commands, preferred, memcRate, memcAppType, url) stand for what the chip and
 * its configuration report.
 */
public class OnePlusIrisStandIn extends IOnePlusIris.Stub {
    /** One object for the whole JVM: a manager keeps the first service object it finds. */
    public static final OnePlusIrisStandIn INSTANCE = new OnePlusIrisStandIn();

    public final Map<Integer, Integer> commands = new HashMap<>();
    public final List<String> requests = new ArrayList<>();
    public OpIrisWindowInfo lastWindowInfo;
    public int lastModeId;
    public boolean animating;
    public int user;
    public final Map<Integer, Integer> preferred = new HashMap<>();
    public final Map<String, String> memcRate = new HashMap<>();
    public final Map<String, String> memcAppType = new HashMap<>();
    public String url;
    public int ctMode;
    public int autoCt;
    public int manualCt;
    public int screenState;

    /** Clears the shared object and registers it under the service name. */
    public static OnePlusIrisStandIn register() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OneplusIrisManager.OP_IRIS_SERVICE,
                IOnePlusIris.class, INSTANCE);
        return INSTANCE;
    }

    /** Back to a fresh service: no colour temperature mode chosen yet (-1). */
    public void reset() {
        commands.clear();
        requests.clear();
        lastWindowInfo = null;
        lastModeId = 0;
        animating = false;
        user = 0;
        preferred.clear();
        memcRate.clear();
        memcAppType.clear();
        url = null;
        ctMode = OneplusIrisManager.COLOR_TEMPERATURE_MODE_INVALID;
        autoCt = 0;
        manualCt = 0;
        screenState = 0;
    }

    public int getIrisCommand(int funcId) {
        return commands.getOrDefault(funcId, 0);
    }

    public void setIrisCommand(String request) {
        requests.add(request);
    }

    public void prepareDisplayModeChange(OpIrisWindowInfo opIrisWindowInfo) {
        lastWindowInfo = opIrisWindowInfo;
    }

    public void postDisplayModeChange(int modeId) {
        lastModeId = modeId;
    }

    public void notifyRecentAnimatorStatus(boolean isAnimating) {
        animating = isAnimating;
    }

    public void userSwitch(int userid) {
        user = userid;
    }

    public int getPreferedModeId(int modeId) {
        return preferred.getOrDefault(modeId, modeId);
    }

    public Map<String, String> getMemcRateMap() {
        return new HashMap<>(memcRate);
    }

    public Map<String, String> getMemcAppTypeMap() {
        return new HashMap<>(memcAppType);
    }

    public String getUrl() {
        return url;
    }

    public void setColorTemperatureMode(int mode) {
        ctMode = mode;
    }

    public int getColorTemperatureMode() {
        return ctMode;
    }

    public void setAutoColorTemperature(int value) {
        autoCt = value;
    }

    public void setManualColorTemperature(int value) {
        manualCt = value;
    }

    public void screenStateChange(int state) {
        screenState = state;
    }
}
