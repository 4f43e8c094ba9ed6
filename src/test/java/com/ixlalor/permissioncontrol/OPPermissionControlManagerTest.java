/*
 * Checks that a binder handed to the permission control manager is kept per user. User 0 gets back
 * a permission service wrapping the very same binder, while user 10, never set, gets null. The
 * object is installed and the feature property is set before the manager is queried from the
 * registry.
 */
package com.ixlalor.permissioncontrol;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class OPPermissionControlManagerTest {
    @Test
    public void permissionServiceIsHandedOnPerUser() {
        OPPermissionControlStandIn.install();
        ShadowSystemProperties.override("ro.ixlalor.features", "11");
        IOPPermissionControlManager manager = (IOPPermissionControlManager) new OneplusContextImpl()
                .queryInterface(EType.ONEPLUS_PERMISSION_CONTROL_MANAGER);
        IBinder binder = new Binder();

        manager.setPermissionServiceBinderProxy(binder, 0);

        assertSame(binder, manager.getPermissionService(0).getBinder());
        // Nothing was set for user 10, so the lookup must not fall back to user 0's binder.
        assertNull(manager.getPermissionService(10));
    }
}
