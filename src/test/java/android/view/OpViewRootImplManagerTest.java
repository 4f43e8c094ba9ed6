/*
 * Feeds motion events through the game-shake touch filter of the view-root manager, which keeps a
 * filter per pointer id. The pattern strings are those TouchPanelFilterTest uses, and "kalman"
 * yields the same values here as there. init runs before any event is processed.
 */
package android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpViewRootImplManagerTest {
    private IOpViewRootImpl manager;

    @Before
    public void setUp() {
        manager = (IOpViewRootImpl) new OneplusContextImpl().queryInterface(EType.ONEPLUS_VIEW_ROOT_IMPL);
        manager.init();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event has one pointer, id 0, with its down time equal to the event time.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void eachPointerIsFilteredByItsOwnFilter() {
        float[] xs = {100, 105, 110, 120};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The same values as the kalman filter alone in TouchPanelFilterTest; the action is kept.
        float[] expected = {100, 104, 109, 119};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent out = manager.processGameShakeMotionEvent(event(actions[i], xs[i], 100), false, "kalman");
            assertEquals(expected[i], out.getX(), 1e-3f);
            assertEquals(100f, out.getY(), 1e-3f);
            assertEquals(actions[i], out.getAction());
        }

        // A new down with the fixed pattern gives pointer 0 a filter that reports 300, 400.
        MotionEvent down = manager.processGameShakeMotionEvent(event(MotionEvent.ACTION_DOWN, 10, 20), true, "fixed,300,400");
        assertEquals(300f, down.getX(), 0f);
        assertEquals(400f, down.getY(), 0f);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[0].id = 0;
        props[1].id = 1;
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 11;
        coords[1].y = 21;
        // 261 is ACTION_POINTER_DOWN with pointer index 1 in the index bits: 5 | 1 << 8.
        MotionEvent second = MotionEvent.obtain(0, 0, 261, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        MotionEvent out = manager.processGameShakeMotionEvent(second, true, "raw");
        assertEquals(2, out.getPointerCount());
        assertEquals(261, out.getAction());
        // Pointer 0 keeps its fixed filter from the earlier down though the pattern is now raw;
        // only the new pointer 1 uses raw and passes 11, 21 through.
        assertEquals(300f, out.getX(out.findPointerIndex(0)), 0f);
        assertEquals(11f, out.getX(out.findPointerIndex(1)), 0f);
        assertEquals(21f, out.getY(out.findPointerIndex(1)), 0f);
    }

    @Test
    public void aMoveWithoutDownGivesNull() {
        // A move for a pointer that never went down has no filter, so the manager returns null.
        assertNull(manager.processGameShakeMotionEvent(event(MotionEvent.ACTION_MOVE, 1, 1), false, "raw"));
    }
}
