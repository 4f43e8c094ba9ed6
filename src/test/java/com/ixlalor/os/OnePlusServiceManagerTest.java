/*
 * Checks the service manager that OneplusContextImpl.queryInterface returns for ONEPLUS_OPSERVICE
 * against the object OnePlusServiceStandIn.install() returns. Each test seeds that object's public
 * fields, calls the manager, and then reads the return values or those fields back. setUp installs
 * the object before it queries the registry, so every test's manager works on a freshly installed
 * one. Once the dead flag is set, failures come back differently by method: -2 for control modes,
 * -1 for control states, and null, empty, zero or false elsewhere. The last test runs the same
 * pattern for the ex-service manager.
 */
package com.ixlalor.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;
import com.ixlalor.appboot.AppControlMode;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.highpower.HighPowerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnePlusServiceManagerTest {
    private OnePlusServiceStandIn service;
    private IOnePlusServiceManager manager;

    @Before
    public void setUp() {
        service = OnePlusServiceStandIn.install();
        manager = (IOnePlusServiceManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_OPSERVICE);
    }

    @Test
    public void stoppedPowerHungryAppLeavesTheList() {
        // The list is read twice around the stop, and the second read must come back empty, so the
        // manager has to reflect the service's current list on each call.
        service.hungry.add(new HighPowerApp("com.a", 2));
        assertEquals("com.a", manager.getBgPowerHungryList().get(0).getPkgName());

        manager.stopBgPowerHungryApp("com.a", 1);

        assertTrue(manager.getBgPowerHungryList().isEmpty());
        // The stopped list holds each stop as the package and the number joined by a slash, so the
        // call with ("com.a", 1) appears as "com.a/1".
        assertEquals(Collections.singletonList("com.a/1"), service.stopped);
    }

    @Test
    public void controlModesAndStatesAreStoredPerAppAndMode() {
        // A set returns 0 on success. The argument to getAllAppControlModes is the mode, so the
        // entry set with mode 0 and value 1 is reported back with exactly those numbers.
        assertEquals(0, manager.setAppControlMode("com.a", 0, 1));
        assertEquals(1, manager.getAppControlMode("com.a", 0));
        List<AppControlMode> all = manager.getAllAppControlModes(0);
        assertEquals(1, all.size());
        assertEquals("com.a", all.get(0).getPackageName());
        assertEquals(0, all.get(0).getMode());
        assertEquals(1, all.get(0).getValue());
        assertEquals(0, manager.setAppControlState(3, 1));
        assertEquals(1, manager.getAppControlState(3));
    }

    @Test
    public void failedCallGivesMinusTwoForModesButMinusOneForStates() {
        // From here on every call into the service fails, and each manager method must fall back
        // to its own failure value.
        service.dead = true;

        assertEquals(-2, manager.getAppControlMode("com.a", 0));
        assertEquals(-2, manager.setAppControlMode("com.a", 0, 1));
        assertEquals(-1, manager.getAppControlState(0));
        assertEquals(-1, manager.setAppControlState(0, 1));
        assertNull(manager.getAllAppControlModes(0));
        assertTrue(manager.getBgPowerHungryList().isEmpty());
        // An unknown or failing vsync lookup gives 0, and an unknown config list check gives
        // false.
        assertEquals(0, manager.getDynamicVsyncConfig("com.example.game"));
        assertFalse(manager.isInConfigList(572, "com.example.provider"));
    }

    @Test
    public void configListsAndSpecialFlagsComeFromTheService() {
        // List 572 holds the provider package, so the same package must not be found when list 1
        // is asked.
        service.configLists.put(572, new HashSet<>(Arrays.asList("com.example.provider")));
        service.vsync.put("com.example.game", 2);
        service.preload.add("com.example.game");
        service.specialTesting = true;

        assertTrue(manager.isInConfigList(572, "com.example.provider"));
        assertFalse(manager.isInConfigList(1, "com.example.provider"));
        assertEquals(2, manager.getDynamicVsyncConfig("com.example.game"));
        assertTrue(manager.checkPreLoadCacheEnable("com.example.game"));
        assertTrue(manager.isInSpecialTesting());
    }

    @Test
    public void videoNotesAreKeptUntilStopped() {
        manager.noteStartVideo(10001, 1234);
        // The start is recorded as uid and pid joined by a slash, and the matching stop must
        // remove exactly that entry.
        assertEquals(Collections.singleton("10001/1234"), service.video);

        manager.noteStopVideo(10001, 1234);
        assertTrue(service.video.isEmpty());
    }

    @Test
    public void frontActivityListenerIsRegisteredAndUnregistered() {
        // An empty Stub is enough, because only the identity of the object passed through is
        // checked.
        IFrontListener listener = new IFrontListener.Stub() { };

        manager.registerFrontActivityListener(listener);
        assertEquals(Collections.singletonList(listener), service.listeners);
        manager.unregisterFrontActivityListener(listener);
        assertTrue(service.listeners.isEmpty());
    }

    @Test
    public void lightBugreportIsAskedWithItsTag() {
        // The ex-service is installed on its own and reached through its own EType, independently
        // of the service installed in setUp.
        OnePlusExServiceStandIn exService = OnePlusExServiceStandIn.install();
        IOnePlusExServiceManager exManager =
                (IOnePlusExServiceManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_EXSERVICEMANAGER);

        exManager.dumpLightBugreport("anr");

        assertEquals(Collections.singletonList("anr"), exService.tags);
    }
}
