/*
 * Checks the parallel-app rules of the registry entry against the service object that
 * OnePlusServiceStandIn.install puts in place, whose configLists map a list type to a set of
 * names. setUp installs that service, sets feature 26 and then fetches the entry, in that order.
 * listProvider adds com.example.provider under one list type, so a test can see which type each
 * rule reads. The last test shows the entry is absent without feature 26.
 */
package com.ixlalor.android.os;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;
import com.ixlalor.os.OnePlusServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class OpParallelAppTest {
    private OnePlusServiceStandIn opservice;
    private IOnePlusParallelAppUtils utils;

    @Before
    public void setUp() {
        opservice = OnePlusServiceStandIn.install();
        ShadowSystemProperties.override("ro.ixlalor.features", "26");
        utils = (IOnePlusParallelAppUtils) new OneplusContextImpl().queryInterface(EType.ONEPLUS_OPPARALLELAPP);
    }

    private void listProvider(int type) {
        // Each call puts a fresh HashSet under the given type, replacing any earlier set for that
        // type.
        opservice.configLists.put(type, new HashSet<>(Collections.singleton("com.example.provider")));
    }

    @Test
    public void cloneUserReachesWhitelistedAuthorities() {
        // User 999 counts as parallel and user 0 does not; the built-in authority and package
        // lists answer without any configured list.
        assertTrue(utils.isParallelUser(999));
        assertFalse(utils.isParallelUser(0));
        assertTrue(utils.isParallelAuth("t", 999, "com.android.contacts.files"));
        assertFalse(utils.isParallelAuth("t", 999, "com.example.provider"));
        assertTrue(utils.isBasicParallelApp("com.android.phone"));
        assertTrue(utils.isHiddenParallelPackage("com.android.settings"));
        assertTrue(utils.isPackageParallelNonWorkProfile("com.android.vending"));

        // Listing the provider under type 572 opens it to user 999 but still not to user 0.
        listProvider(572);
        assertTrue(utils.isParallelAuth("t", 999, "com.example.provider"));
        assertFalse(utils.isParallelAuth("t", 0, "com.example.provider"));
    }

    @Test
    public void authorityRules() {
        // The boolean changes the answer for the same authority: true refuses com.android.contacts
        // on its own but accepts contacts;com.android.contacts, and a bare contacts is refused.
        assertFalse(utils.isParallelAuth("t", 999, "com.android.contacts", true));
        assertTrue(utils.isParallelAuth("t", 999, "com.android.contacts", false));
        assertTrue(utils.isParallelAuth("t", 999, "contacts;com.android.contacts", true));
        assertFalse(utils.isParallelAuth("t", 999, "contacts"));
        assertFalse(utils.isParallelAuth("t", 0, "com.android.contacts", false));
        // A null authority is refused in every form of the call.
        assertFalse(utils.isParallelAuth("t", 999, null, false));
        assertFalse(utils.isParallelAuth("t", 999, null));
        assertFalse(utils.isParallelAuth("t", null));
        assertTrue(utils.isParallelAuth("t", "mms"));

        // The two-argument form ignores type 571 and follows type 572, the same list the
        // user-based form reads.
        listProvider(571);
        assertFalse(utils.isParallelAuth("t", "com.example.provider"));
        listProvider(572);
        assertTrue(utils.isParallelAuth("t", "com.example.provider"));

        assertFalse(utils.isBasicParallelApp(null));
        assertFalse(utils.isHiddenParallelPackage("com.android.phone"));
        assertFalse(utils.isPackageParallelNonWorkProfile("com.android.settings"));
    }

    @Test
    public void withoutTheServiceTheBuiltInListDecides() {
        listProvider(572);
        // With the service dead, the configured 572 list no longer counts, while the built-in
        // authority still does.
        opservice.dead = true;

        assertFalse(utils.isParallelAuth("t", 999, "com.example.provider"));
        assertTrue(utils.isParallelAuth("t", 999, "com.android.contacts.files"));
    }

    @Test
    public void noParallelAppWithoutFeature26() {
        ShadowSystemProperties.override("ro.ixlalor.features", "");
        assertNull(new OneplusContextImpl().queryInterface(EType.ONEPLUS_OPPARALLELAPP));
    }
}
