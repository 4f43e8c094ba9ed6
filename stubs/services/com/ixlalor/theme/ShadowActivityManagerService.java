package com.ixlalor.theme;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Test shadow beside ActivityManagerStandIn: ActivityManager.getService() looks the service up in
 * ServiceManager as the stock code does, instead of Robolectric's do-nothing proxy.
 */
@Implements(ActivityManager.class)
public class ShadowActivityManagerService extends ShadowActivityManager {
    @Implementation
    protected static IActivityManager getService() {
        // The lookup runs on every call, unlike the stock getService(), which caches the first
        // binder it gets in a singleton.
        return IActivityManager.Stub.asInterface(ServiceManager.getService("activity"));
    }
}
