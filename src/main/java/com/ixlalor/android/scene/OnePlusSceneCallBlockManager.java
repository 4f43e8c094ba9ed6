/*
 * Answers a set of call-blocking and muting queries by forwarding each one to the binder service
 * registered as "opscenecallblock". Every method follows one pattern: fetch the shared proxy
 * through getDefault, pass the arguments through unchanged, and return the service's answer. When
 * the proxy is null a warning is logged, and a RemoteException is printed and swallowed. In both
 * cases the boolean queries return false and updatePis just returns. The manager keeps no state of
 * its own, so any instance behaves the same as any other.
 */
package com.ixlalor.android.scene;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.util.Singleton;

public class OnePlusSceneCallBlockManager implements IOnePlusSceneCallBlockManager {

    private static final String TAG = "OnePlusSceneCallBlockManager";
    /**
     * Key for ServiceManager.getService, also named in both error messages of create().
     */
    public static final String ONEPLUS_SCENE_CALL_BLOCK = "opscenecallblock";

    public static IOnePlusSceneCallBlock getDefault() {
        return CREATOR.get();
    }

    private static final Singleton<IOnePlusSceneCallBlock> CREATOR = new Singleton<IOnePlusSceneCallBlock>() {
        // Runs on each getDefault() until it gives a non-null service. asInterface returns null for
        // a null binder, so an unregistered service ends as null after both errors are logged.
        protected IOnePlusSceneCallBlock create() {
            IOnePlusSceneCallBlock ret = null;

            IBinder b = ServiceManager.getService(ONEPLUS_SCENE_CALL_BLOCK);
            if (b == null) {
                Log.e(TAG, "can't get service binder: "+ONEPLUS_SCENE_CALL_BLOCK);
            }

            ret = IOnePlusSceneCallBlock.Stub.asInterface(b);
            if (ret == null) {
                Log.e(TAG, "can't get service interface: "+ONEPLUS_SCENE_CALL_BLOCK);
            }

            return ret;
        }
    };

    /**
     * Passes all six arguments through untouched, with nothing checked or filtered on this side.
     * Without the service it returns false, so a caller sees no block while the service is down.
     */
    public boolean isCallBlockedWithUid(String pkgName, int userId, Intent intent, ResolveInfo rInfo,
            int callingUid, boolean isFromSystemUI) {

        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isCallBlockedWithUid(pkgName, userId, intent, rInfo, callingUid, isFromSystemUI);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * Like the other queries, a missing service or a failed call yields false, so the stream is
     * reported as not muted.
     */
    public boolean isMutedByCallBlocker(String pkgName, AudioAttributes aa) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isMutedByCallBlocker(pkgName, aa);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * contextPkgName and pkgName go to the service as separate arguments; this side neither
     * compares nor merges them.
     */
    public boolean isVibratorUsageMutedByCallBlocker(String contextPkgName, int usageHint,
            String pkgName) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isVibratorUsageMutedByCallBlocker(contextPkgName, usageHint, pkgName);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * audioUsage is forwarded as a raw int with no range check here.
     */
    public boolean isUsageMutedByCallBlocker(String pkgName, int audioUsage) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isUsageMutedByCallBlocker(pkgName, audioUsage);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * streamType is forwarded as a raw int with no range check here.
     */
    public boolean isStreamMutedByCallBlocker(String pkgName, int streamType) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isStreamMutedByCallBlocker(pkgName, streamType);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * type comes before pkgName here, unlike the other queries, and the order must match the
     * service's method.
     */
    public boolean isBlockDisplayOverApp(int type, String pkgName) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isBlockDisplayOverApp(type, pkgName);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * sbn is not inspected on this side; it is sent along with the package and user.
     */
    public boolean isNotificationMutedByCallBlocker(String pkgName, int userId, StatusBarNotification sbn) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isNotificationMutedByCallBlocker(pkgName, userId, sbn);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * The only query without a package name; the service receives just the notification.
     */
    public boolean isNotificationMutedByESport(StatusBarNotification sbn) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.isNotificationMutedByESport(sbn);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }

        return false;
    }

    /**
     * With no result to fall back on, a missing service or a failed call leaves the caller
     * unaware, apart from the log and the stack trace.
     */
    public void updatePis() {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                service.updatePis();
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }
    }

    /**
     * Returns false on any failure, the same value as a real negative answer from the service.
     */
    public boolean needUpdate(Intent intent) {
        IOnePlusSceneCallBlock service = getDefault();
        if (service != null) {
            try {
                return service.needUpdate(intent);
            } catch (RemoteException e) {
                // ignore
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, TAG+" service disconnected");
        }
        return false;
    }

}
