package com.ixlalor.os;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.ixlalor.appboot.AppControlMode;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.highpower.HighPowerApp;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the "opservice" system service (IOnePlusService). The tables are public: a test
 * fills hungry, configLists, specialTesting, vsync and preload, and reads what the calls left.
 * While dead is set, every call throws DeadObjectException, as a proxy to a dead service would.
 */
public class OnePlusServiceStandIn extends IOnePlusService.Stub {
    /** The one instance of the JVM: a manager keeps the first service it finds. */
    public static final OnePlusServiceStandIn INSTANCE = new OnePlusServiceStandIn();

    public final List<HighPowerApp> hungry = new ArrayList<>();
    /** "pkg/powerLevel" of each stopBgPowerHungryApp call. */
    public final List<String> stopped = new ArrayList<>();
    /** mode -> package -> value. */
    public final Map<Integer, Map<String, Integer>> modes = new HashMap<>();
    public final Map<Integer, Integer> states = new HashMap<>();
    /** config-list type -> the strings in that list. */
    public final Map<Integer, Set<String>> configLists = new HashMap<>();
    public boolean specialTesting;
    /** "pkg/duration" of each flingEvent call. */
    public final List<String> flings = new ArrayList<>();
    public final List<String> resumes = new ArrayList<>();
    /** "pkg/velocity/distance" of the last updateVelocity call. */
    public String velocity;
    public final Map<String, Integer> vsync = new HashMap<>();
    /** "uid/pid" of the running videos and audio. */
    public final Set<String> video = new HashSet<>();
    public final Set<String> audio = new HashSet<>();
    public final Set<String> bluetooth = new HashSet<>();
    public final List<String> rfcomm = new ArrayList<>();
    public final Set<String> preload = new HashSet<>();
    public final List<IFrontListener> listeners = new ArrayList<>();
    public boolean dead;

    /** Clears INSTANCE and registers it as "opservice"; call in each @Before. */
    public static OnePlusServiceStandIn install() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OnePlusServiceManager.OPSERVICE, IOnePlusService.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        hungry.clear();
        stopped.clear();
        modes.clear();
        states.clear();
        configLists.clear();
        specialTesting = false;
        flings.clear();
        resumes.clear();
        velocity = null;
        vsync.clear();
        video.clear();
        audio.clear();
        bluetooth.clear();
        rfcomm.clear();
        preload.clear();
        listeners.clear();
        dead = false;
    }

    private void check() throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
    }

    @Override
    public List<HighPowerApp> getBgPowerHungryList() throws RemoteException {
        check();
        return new ArrayList<>(hungry);
    }

    @Override
    public void stopBgPowerHungryApp(String pkg, int powerLevel) throws RemoteException {
        check();
        hungry.removeIf(app -> app.getPkgName().equals(pkg));
        stopped.add(pkg + "/" + powerLevel);
    }

    @Override
    public List<AppControlMode> getAllAppControlModes(int mode) throws RemoteException {
        check();
        List<AppControlMode> all = new ArrayList<>();
        for (Map.Entry<String, Integer> e : modes.getOrDefault(mode, new HashMap<>()).entrySet()) {
            all.add(new AppControlMode(e.getKey(), mode, e.getValue()));
        }
        return all;
    }

    @Override
    public int getAppControlMode(String packageName, int mode) throws RemoteException {
        check();
        return modes.getOrDefault(mode, new HashMap<>()).getOrDefault(packageName, 0);
    }

    @Override
    public int setAppControlMode(String packageName, int mode, int value) throws RemoteException {
        check();
        modes.computeIfAbsent(mode, m -> new LinkedHashMap<>()).put(packageName, value);
        return 0;
    }

    @Override
    public int getAppControlState(int mode) throws RemoteException {
        check();
        return states.getOrDefault(mode, 0);
    }

    @Override
    public int setAppControlState(int mode, int on) throws RemoteException {
        check();
        states.put(mode, on);
        return 0;
    }

    @Override
    public boolean isInConfigList(int type, String verifyStr) throws RemoteException {
        check();
        return configLists.getOrDefault(type, new HashSet<>()).contains(verifyStr);
    }

    @Override
    public boolean isInSpecialTesting() throws RemoteException {
        check();
        return specialTesting;
    }

    @Override
    public void flingEvent(String pkgName, int duration) throws RemoteException {
        check();
        flings.add(pkgName + "/" + duration);
    }

    @Override
    public void resume(String reason) throws RemoteException {
        check();
        resumes.add(reason);
    }

    @Override
    public void updateVelocity(String pkgName, float currVelocity, double distance) throws RemoteException {
        check();
        velocity = pkgName + "/" + currVelocity + "/" + distance;
    }

    @Override
    public int getDynamicVsyncConfig(String pkgName) throws RemoteException {
        check();
        return vsync.getOrDefault(pkgName, 0);
    }

    @Override
    public void noteStartVideo(int uid, int pid) throws RemoteException {
        check();
        video.add(uid + "/" + pid);
    }

    @Override
    public void noteStopVideo(int uid, int pid) throws RemoteException {
        check();
        video.remove(uid + "/" + pid);
    }

    @Override
    public void noteStartAudio(int uid, int pid) throws RemoteException {
        check();
        audio.add(uid + "/" + pid);
    }

    @Override
    public void noteStopAudio(int uid, int pid) throws RemoteException {
        check();
        audio.remove(uid + "/" + pid);
    }

    @Override
    public void noteBluetoothConnectedChanged(String packageName, boolean using) throws RemoteException {
        check();
        if (using) {
            bluetooth.add(packageName);
        } else {
            bluetooth.remove(packageName);
        }
    }

    @Override
    public void noteRfcommSocketToServiceRecord(int uid, int pid) throws RemoteException {
        check();
        rfcomm.add(uid + "/" + pid);
    }

    @Override
    public boolean checkPreLoadCacheEnable(String packageName) throws RemoteException {
        check();
        return preload.contains(packageName);
    }

    @Override
    public void registerFrontActivityListener(IFrontListener listener) throws RemoteException {
        check();
        listeners.add(listener);
    }

    @Override
    public void unregisterFrontActivityListener(IFrontListener listener) throws RemoteException {
        check();
        listeners.remove(listener);
    }
}
