/*
 * Mirrors every IOnePlusSceneCallBlock call one for one, with the same names and parameters but no
 * RemoteException, so callers get plain results and need no binder error handling. An
 * implementation can therefore forward each call to the binder service and handle the remote
 * failure itself.
 */
package com.ixlalor.android.scene;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.service.notification.StatusBarNotification;

/**
 * What the registry's ONEPLUS_SCENE_CALL_BLOCK entry offers: the call-blocker and e-sport checks.
 */
public interface IOnePlusSceneCallBlockManager {
    /**
     * Has the same six parameters as the binder call, so an implementation can pass them on
     * unchanged.
     */
    public boolean isCallBlockedWithUid(String pkgName, int userId, Intent intent, ResolveInfo rInfo,
            int callingUid, boolean isFromSystemUI);
    public boolean isMutedByCallBlocker(String pkgName, AudioAttributes aa);
    public boolean isVibratorUsageMutedByCallBlocker(String contextPkgName, int usageHint, String pkgName);
    public boolean isUsageMutedByCallBlocker(String pkgName, int audioUsage);
    public boolean isStreamMutedByCallBlocker(String pkgName, int streamType);
    public boolean isBlockDisplayOverApp(int type, String pkgName);
    public boolean isNotificationMutedByCallBlocker(String pkgName, int userId, StatusBarNotification sbn);
    public boolean isNotificationMutedByESport(StatusBarNotification sbn);
    public void updatePis();
    public boolean needUpdate(Intent intent);
}
