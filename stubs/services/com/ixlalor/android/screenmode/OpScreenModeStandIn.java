package com.ixlalor.android.screenmode;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the "opscreenmode" system service (IOpScreenMode): logs the refresh-rate and
 * full-screen requests it gets. While dead is set, every call throws DeadObjectException and logs
 * nothing.
 */
public class OpScreenModeStandIn extends IOpScreenMode.Stub {
    /** The one instance of the JVM: the manager keeps the first service it finds. */
    public static final OpScreenModeStandIn INSTANCE = new OpScreenModeStandIn();

    /** (window token, rate) of each setRefreshRate call. */
    public final List<Pair<IBinder, Integer>> rates = new ArrayList<>();
    public final List<Integer> scenarios = new ArrayList<>();
    public boolean dead;

    /** Clears INSTANCE and registers it as "opscreenmode"; call in each @Before. */
    public static OpScreenModeStandIn install() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OpScreenModeManager.ONEPLUS_SCREENMODE, IOpScreenMode.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        rates.clear();
        scenarios.clear();
        dead = false;
    }

    private void check() throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
    }

    @Override
    public void setRefreshRate(IBinder token, int rate) throws RemoteException {
        check();
        rates.add(Pair.create(token, rate));
    }

    @Override
    public void updateScenario(int fullScreen) throws RemoteException {
        check();
        scenarios.add(fullScreen);
    }
}
