/*
 * Robolectric tests of the Wi-Fi manager obtained from OneplusContextImpl. Each test checks that a
 * call reaches the service registered in setUp and that the service's answers come back unchanged.
 * setUp registers the service and sets the features property before the query. The tests fill the
 * service's collections (nvMacs, clientAddrTime, dupIfaces) first and then read them back through
 * the manager.
 */
package com.ixlalor.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OpWifiManagerTest {
    private OpWifiStandIn service;
    private IOpWifiManager wifi;

    @Before
    public void setUp() {
        service = OpWifiStandIn.register();
        ShadowSystemProperties.override("ro.ixlalor.features", "150");
        wifi = (IOpWifiManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_WIFI_MANAGER);
    }

    @Test
    public void driverAndFactoryTestControlsReachTheService() {
        assertTrue(wifi.runFtmCommand("tx_power", "20"));
        assertTrue(wifi.setWifiBand(2));

        // The command and its argument arrive joined by a single space.
        assertEquals(Collections.singletonList("tx_power 20"), service.ftmLog);
        assertEquals(2, service.band);
    }

    @Test
    public void hotspotClientsAndNvMacComeFromTheService() {
        service.nvMacs.add("02:00:00:00:00:01");
        service.clientAddrTime.put("aa:bb:cc:dd:ee:ff", "3600");

        assertEquals(Collections.singletonList("02:00:00:00:00:01"), wifi.getWifiMacFromNvItem());
        assertEquals(Collections.singletonMap("aa:bb:cc:dd:ee:ff", "3600"), wifi.getWifiClientAddrTimeMap());
        // A service that knows no changed clients answers an empty list, not null.
        assertEquals(Collections.emptyList(), wifi.getWifiApClientsChanged());
    }

    @Test
    public void networkEventsAndDuplicateMacCheck() {
        service.dupIfaces.add("wlan1");

        assertTrue(wifi.handleNetworkConntected(100, "wlan0"));
        assertTrue(wifi.handleLinkPropertiesChanged("192.168.1.1", "wlan0"));
        // A second disconnect of the same interface is expected to return false. The gateway
        // recorded by the link-properties call is still there afterwards.
        assertTrue(wifi.handleNetworkDisconntected("wlan0"));
        assertFalse(wifi.handleNetworkDisconntected("wlan0"));
        assertEquals("192.168.1.1", service.gateways.get("wlan0"));
        // Only interfaces listed in service.dupIfaces are reported as duplicates.
        assertTrue(wifi.checkDupMac("wlan1"));
        assertFalse(wifi.checkDupMac("wlan0"));
    }
}
