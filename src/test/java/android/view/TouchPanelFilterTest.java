/*
 * Checks the filters TouchPanelFilter.create builds from pattern strings: raw, interp, kalman and
 * fixed, chains joined with > or |, bad patterns, and the per-index cache read from a system
 * property. feed sends x values with y fixed at 100 and a time step of 1, collecting the filtered
 * x.
 */
package android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TouchPanelFilterTest {
    private static float[] feed(TouchPanelFilter filter, float... xs) {
        float[] out = new float[xs.length];
        for (int i = 0; i < xs.length; i++) {
            filter.update(xs[i], 100f, 1f);
            out[i] = filter.getPositionX();
            // Only a fixed filter may move y off 100; for it the check compares y with itself.
            assertEquals(filter.pattern.contains("fixed") ? filter.getPositionY() : 100f, filter.getPositionY(), 1e-3f);
        }
        return out;
    }

    @Test
    public void filtersTurnPointsIntoFilteredPoints() {
        TouchPanelFilter raw = TouchPanelFilter.create("raw");
        assertArrayEquals(new float[]{100, 105, 110, 120, 120}, feed(raw, 100, 105, 110, 120, 120), 1e-4f);
        // Raw has nothing to predict, so interp returns null.
        assertNull(raw.interp(1f));

        TouchPanelFilter interp = TouchPanelFilter.create("interp,4,50");
        // Each new point moves a quarter of the gap: 100 + 5/4 = 101.25, then 101.25 + 8.75/4 =
        // 103.4375; the repeated 120 adds the last step of 4.140625 again, and interp(1f) adds it
        // once more to reach 115.859375.
        assertArrayEquals(new float[]{100, 101.25f, 103.4375f, 107.578125f, 111.71875f}, feed(interp, 100, 105, 110, 120, 120), 1e-4f);
        interp.interp(1f);
        assertEquals(115.859375f, interp.getPositionX(), 1e-4f);
        // The jump to 200 is taken at once rather than eased.
        assertArrayEquals(new float[]{0, 10, 20, 200}, feed(TouchPanelFilter.create("interp,4,50"), 0, 40, 40, 200), 1e-4f);

        assertArrayEquals(new float[]{100, 104, 109, 119, 121},
                feed(TouchPanelFilter.create("kalman"), 100, 105, 110, 120, 120), 1e-3f);
        TouchPanelFilter fixed = TouchPanelFilter.create("fixed,10,20");
        feed(fixed, 100);
        assertEquals(10f, fixed.getPositionX(), 0f);
    }

    @Test
    public void kalmanTakesTheFirstSpeedRowThatMatches() {
        assertArrayEquals(new float[]{0, 28.895926f, 59.93607f, 89.99724f, 119.99989f},
                feed(TouchPanelFilter.create("kalman,2,0"), 0, 30, 60, 90, 120), 1e-3f);
        assertArrayEquals(new float[]{100, 102.89779f, 107.847206f, 116.88903f, 120.800415f},
                feed(TouchPanelFilter.create("kalman,2,0"), 100, 105, 110, 120, 120), 1e-3f);
    }

    @Test
    public void pipesChainsErrorsAndTheCachedFilter() {
        assertArrayEquals(new float[]{100, 104, 109, 119, 121},
                feed(TouchPanelFilter.create("raw>kalman"), 100, 105, 110, 120, 120), 1e-3f);
        assertArrayEquals(new float[]{100, 104, 109, 119, 121},
                feed(TouchPanelFilter.create("kalman|raw"), 100, 105, 110, 120, 120), 1e-3f);
        TouchPanelFilter chain = TouchPanelFilter.create("interp,4,50>fixed,1,2");
        feed(chain, 100);
        assertEquals(1f, chain.getPositionX(), 0f);
        // The last stage decides both the position and the predicted point.
        TouchPanelFilter.Point next = chain.interp(1f);
        assertEquals(1f, next.x, 0f);
        assertEquals(2f, next.y, 0f);

        // A missing argument or an unknown name marks the pattern with an [error] prefix.
        assertEquals("[error]fixed,1", TouchPanelFilter.create("fixed,1").pattern);
        assertEquals("[error]blur", TouchPanelFilter.create("blur").pattern);
        // A filter that has had no update reports x as -1.
        assertEquals(-1f, TouchPanelFilter.create("raw").getPositionX(), 0f);

        ShadowSystemProperties.override("vendor.touchpanel.filter", "fixed,1,1");
        // getOrCreate reads vendor.touchpanel.filter and caches the filter for index 0, so the
        // second call returns the same object.
        TouchPanelFilter cached = TouchPanelFilter.getOrCreate(0);
        assertTrue(cached instanceof FixedPoints);
        assertSame(cached, TouchPanelFilter.getOrCreate(0));
        // alloc(0) also reports x as 1, the fixed value of the property's pattern, without any
        // update.
        assertEquals(1f, TouchPanelFilter.alloc(0).getPositionX(), 0f);
    }
}
