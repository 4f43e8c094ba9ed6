package com.ixlalor.android.power;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the maker's power controller service behind "powercontrol"
 * (OpPowerControllerManager). It keeps the doze state last reported to it and answers whitelist
 * questions from the whitelist a test fills.
 */
public class OpPowerControllerStandIn extends IOpPowerController.Stub {
    /** One object for the whole JVM: a manager keeps the first service object it finds. */
    public static final OpPowerControllerStandIn INSTANCE = new OpPowerControllerStandIn();

    public String state;
    public final Set<String> whitelist = new HashSet<>();

    /** Clears the shared object and registers it under the service name. */
    public static OpPowerControllerStandIn register() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OpPowerControllerManager.ONEPLUS_POWER_CONTROLLER,
                IOpPowerController.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        state = null;
        whitelist.clear();
    }

    public void inform1stLightIdle() {
        state = "LIGHT_IDLE";
    }

    public void informDeviceActive() {
        state = "ACTIVE";
    }

    public boolean isOemDeviceIdleWhitelist(String packageName) {
        return whitelist.contains(packageName);
    }
}
