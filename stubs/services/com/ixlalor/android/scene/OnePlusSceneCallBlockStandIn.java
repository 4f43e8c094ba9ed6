/*
 * Answers each query by checking one package name, or the intent's action, against a set a test
 * fills, ignoring the other arguments; the five mute checks share one muted set and updatePis only
 * counts calls. install empties the shared instance before registering it, so earlier tests leave
 * nothing behind.
 */
package com.ixlalor.android.scene;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.service.notification.StatusBarNotification;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the "opscenecallblock" system service (IOnePlusSceneCallBlock). A test fills the
 * package sets: blocked calls, muted packages, blocked overlays, e-sport muted notifications, and
 * the intent actions that need an update.
 */
public class OnePlusSceneCallBlockStandIn extends IOnePlusSceneCallBlock.Stub {
    /** The one instance of the JVM: the manager keeps the first service it finds. */
    public static final OnePlusSceneCallBlockStandIn INSTANCE = new OnePlusSceneCallBlockStandIn();

    public final Set<String> blocked = new HashSet<>();
    public final Set<String> muted = new HashSet<>();
    public final Set<String> overlayBlocked = new HashSet<>();
    public final Set<String> esportMuted = new HashSet<>();
    public final Set<String> updateActions = new HashSet<>();
    public int updateCount;

    /** Clears INSTANCE and registers it as "opscenecallblock"; call in each @Before. */
    public static OnePlusSceneCallBlockStandIn install() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OnePlusSceneCallBlockManager.ONEPLUS_SCENE_CALL_BLOCK,
                IOnePlusSceneCallBlock.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        blocked.clear();
        muted.clear();
        overlayBlocked.clear();
        esportMuted.clear();
        updateActions.clear();
        updateCount = 0;
    }

    @Override
    public boolean isCallBlockedWithUid(String pkgName, int userId, Intent intent, ResolveInfo rInfo, int callingUid,
            boolean isFromSystemUI) {
        return blocked.contains(pkgName);
    }

    @Override
    public boolean isMutedByCallBlocker(String pkgName, AudioAttributes aa) {
        return muted.contains(pkgName);
    }

    @Override
    public boolean isVibratorUsageMutedByCallBlocker(String contextPkgName, int usageHint, String pkgName) {
        return muted.contains(pkgName);
    }

    @Override
    public boolean isUsageMutedByCallBlocker(String pkgName, int audioUsage) {
        return muted.contains(pkgName);
    }

    @Override
    public boolean isStreamMutedByCallBlocker(String pkgName, int streamType) {
        return muted.contains(pkgName);
    }

    @Override
    public boolean isBlockDisplayOverApp(int type, String pkgName) {
        return overlayBlocked.contains(pkgName);
    }

    @Override
    public boolean isNotificationMutedByCallBlocker(String pkgName, int userId, StatusBarNotification sbn) {
        return muted.contains(pkgName);
    }

    @Override
    public boolean isNotificationMutedByESport(StatusBarNotification sbn) {
        return esportMuted.contains(sbn.getPackageName());
    }

    @Override
    public void updatePis() {
        updateCount++;
    }

    @Override
    public boolean needUpdate(Intent intent) {
        return updateActions.contains(intent.getAction());
    }
}
