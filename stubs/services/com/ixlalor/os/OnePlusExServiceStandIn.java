package com.ixlalor.os;

import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Pair;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the "OnePlusExService" system service (IOnePlusExService). A test fills sceneIds,
 * keyed by (ringtone URI string, user id). While dead is set, every call throws
 * DeadObjectException.
 */
public class OnePlusExServiceStandIn extends IOnePlusExService.Stub {
    /** The one instance of the JVM: callers keep the first service they find. */
    public static final OnePlusExServiceStandIn INSTANCE = new OnePlusExServiceStandIn();

    /** The tags of the light bug reports asked for. */
    public final List<String> tags = new ArrayList<>();
    public final Map<Pair<String, Integer>, Integer> sceneIds = new HashMap<>();
    public boolean dead;

    /** Clears INSTANCE and registers it as "OnePlusExService"; call in each @Before. */
    public static OnePlusExServiceStandIn install() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OnePlusExServiceManager.EXSERVICE, IOnePlusExService.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        tags.clear();
        sceneIds.clear();
        dead = false;
    }

    private void check() throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
    }

    @Override
    public void dumpLightBugreport(String tag) throws RemoteException {
        check();
        tags.add(tag);
    }

    @Override
    public int getUserVibratorSceneId(Uri ringtoneUri, int userId) throws RemoteException {
        check();
        return sceneIds.getOrDefault(Pair.create(ringtoneUri.toString(), userId), -1);
    }
}
