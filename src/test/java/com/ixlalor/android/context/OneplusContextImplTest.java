/*
 * Checks that the registry hands out the expected classes and returns null for entries whose
 * feature id is missing. It also checks how OpFeatures.isSupport reads the ro.ixlalor.features
 * list.
 */
package com.ixlalor.android.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.OpFeatures;
import android.view.OpViewRootImplManager;

import com.oem.debug.ASSERT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class OneplusContextImplTest {
    @Test
    public void registryGivesRegisteredInstancesAndNullBehindMissingFeatures() {
        ShadowSystemProperties.override("ro.ixlalor.features", "184");
        OneplusContextImpl context = new OneplusContextImpl();

        // With only 184 listed, these two entries still exist, while the permission and device
        // manager entries are null.
        assertTrue(context.queryInterface(EType.ONEPLUS_VIEW_ROOT_IMPL) instanceof OpViewRootImplManager);
        assertTrue(context.queryInterface(EType.ONEPLUS_REDSCREEN_ASSERTION) instanceof ASSERT);
        assertNull(context.queryInterface(EType.ONEPLUS_PERMISSION));
        assertNull(context.queryInterface(EType.ONEPLUS_DEVICE_MANAGER));
    }

    @Test
    public void featureListIsCommaSeparatedAndEveryIdMustBeListed() {
        // Spaces around ids are tolerated, and a non-numeric item such as x does not stop 2 and 26
        // from being found.
        ShadowSystemProperties.override("ro.ixlalor.features", "2, 26,x");

        assertTrue(OpFeatures.isSupport(new int[]{26}));
        assertTrue(OpFeatures.isSupport(new int[]{2, 26}));
        // Every id asked for must be listed: 11 is missing, so the pair fails, and an empty or
        // null request is not supported.
        assertFalse(OpFeatures.isSupport(new int[]{2, 11}));
        assertFalse(OpFeatures.isSupport(new int[0]));
        assertFalse(OpFeatures.isSupport(null));
    }
}
