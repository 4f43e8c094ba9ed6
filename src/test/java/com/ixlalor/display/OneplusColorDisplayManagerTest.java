/*
 * A Robolectric test that registers the color-display service, sets the features property and
 * queries the manager. It then checks the state the service holds after each call.
 */
package com.ixlalor.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OneplusColorDisplayManagerTest {
    @Test
    public void screenColorModesReachTheService() {
        OneplusColorDisplayStandIn service = OneplusColorDisplayStandIn.register();
        ShadowSystemProperties.override("ro.ixlalor.features", "132");
        IOneplusColorDisplayManager display = (IOneplusColorDisplayManager) new OneplusContextImpl()
                .queryInterface(EType.ONEPLUS_COLORDISPLAY_MANAGER);

        // Switching to color balance right after activating gray leaves gray off and color balance
        // on. service.calls keeps both calls in order.
        display.setGrayColorActivated(true);
        display.setGrayColor2ColorBalance();
        assertFalse(service.gray);
        assertTrue(service.colorBalance);
        assertEquals(Arrays.asList("setGrayColorActivated(true)", "setGrayColor2ColorBalance()"), service.calls);

        // The second argument shows up as service.forceEVFT.
        display.setColorGamutMode(2, true);
        assertEquals(2, service.gamut);
        assertTrue(service.forceEVFT);
    }
}
