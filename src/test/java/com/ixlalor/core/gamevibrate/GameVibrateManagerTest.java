/*
 * A Robolectric test that follows one game session through GameVibrateManager. init with a package
 * name sets the start flag, and zone bounds are kept and read back as given. A pointer event
 * reaches the installed service as action, x and y, and release clears the flag.
 */
package com.ixlalor.core.gamevibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameVibrateManagerTest {
    @Test
    public void gameStateZonesAndPointerEventsReachTheService() {
        GameVibrateServiceStandIn service = GameVibrateServiceStandIn.install();
        GameVibrateManager manager = new GameVibrateManager();

        manager.init("com.example.game");
        assertTrue(manager.getGameStartFlag());
        manager.setZoneInfo(new int[]{100, 200, 300, 400});
        assertArrayEquals(new int[]{100, 200, 300, 400}, manager.getZoneInfo());
        manager.onPointerEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 60f, 0));
        // lastEvent holds action, x and y as floats and is compared with zero tolerance;
        // ACTION_DOWN is 0.
        assertArrayEquals(new float[]{MotionEvent.ACTION_DOWN, 50f, 60f}, service.lastEvent, 0f);
        manager.release();
        assertFalse(manager.getGameStartFlag());
    }
}
