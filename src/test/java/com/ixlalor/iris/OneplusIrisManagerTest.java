/*
 * A Robolectric test of the iris manager. It seeds the registered service with one command answer,
 * sets the features property and queries the manager. It then checks the color-temperature mode, a
 * command lookup and a window-info hand-off.
 */
package com.ixlalor.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class OneplusIrisManagerTest {
    @Test
    public void chipCommandsAndColourTemperature() {
        OnePlusIrisStandIn service = OnePlusIrisStandIn.register();
        service.commands.put(7, 3);
        ShadowSystemProperties.override("ro.ixlalor.features", "293");
        IOneplusIrisManager iris = (IOneplusIrisManager) new OneplusContextImpl()
                .queryInterface(EType.ONEPLUS_IRIS_SERVICE);

        assertEquals(OneplusIrisManager.COLOR_TEMPERATURE_MODE_INVALID, iris.getColorTemperatureMode());
        iris.setColorTemperatureMode(OneplusIrisManager.COLOR_TEMPERATURE_MODE_AUTO);
        // The mode read back after the set comes from the service's stored state.
        assertEquals(2, iris.getColorTemperatureMode());

        // Answered from service.commands, which was seeded with key 7 mapping to 3.
        assertEquals(3, iris.getIrisCommand(7));
        OpIrisWindowInfo info = new OpIrisWindowInfo();
        iris.prepareDisplayModeChange(info);
        // assertSame requires the service to receive the very object passed in, not an equal one.
        assertSame(info, service.lastWindowInfo);
    }
}
