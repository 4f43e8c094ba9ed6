/*
 * Checks screen compat mode on a real Robolectric view root: entering it sets force flags and a
 * touch offset on the root, shifts locations by that offset and cuts sizes to 16:9, and leaving it
 * undoes both. The mode outlives a call with a null root, so every test leaves it in @After. The
 * qualifiers give a 1080×2340 px portrait screen, 360×780 dp at three pixels per dp.
 */
package android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class OpScreenCompatViewTest {
    private IOpScreenCompatView compat;
    private ViewRootImpl root;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.ixlalor.features", "31");
        compat = (IOpScreenCompatView) new OneplusContextImpl().queryInterface(EType.ONEPLUS_SCREEN_COMPAT_VIEW);
        root = Robolectric.buildActivity(Activity.class).setup().visible().get().getWindow().getDecorView().getViewRootImpl();
    }

    @After
    public void leaveCompatMode() {
        // Resets the mode so it does not leak into the next test.
        compat.enterScreenCompatMode(root, false, 0);
    }

    @Test
    public void compatModeLimitsSizesTo16By9AndShiftsTouches() {
        // 210 is half of the 420 px removed when 2340 is cut to 1920.
        compat.enterScreenCompatMode(root, true, 210);

        assertTrue(compat.isInScreenCompat(root));
        assertTrue(root.mForceGetY);
        assertFalse(root.mForceGetX);
        assertEquals(210, root.mTouchOffSet);
        int[] location = {100, 500};
        compat.getLimitedLocation(root, location);
        // In portrait only y is shifted: 500 - 210 = 290.
        assertArrayEquals(new int[]{100, 290}, location);
        // The long side becomes 16/9 of the short one, 1080 × 16 / 9 = 1920, in either
        // orientation; 1080×2400 comes back unchanged.
        assertEquals(new Point(1080, 1920), compat.getLimitedSize(1080, 2340));
        assertEquals(new Point(1920, 1080), compat.getLimitedSize(2280, 1080));
        assertEquals(new Point(1080, 2400), compat.getLimitedSize(1080, 2400));
        Point display = new Point(1080, 2340);
        compat.getLimitedDisplaySize(display);
        assertEquals(new Point(1080, 1920), display);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 1080;
        metrics.heightPixels = 2340;
        compat.getLimitedDisplaySize(metrics);
        assertEquals(1920, metrics.heightPixels);
        // Both the height and its non-compat copy are limited.
        assertEquals(1920, metrics.noncompatHeightPixels);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0);
        // Copies the force flags and the offset onto the event as given.
        compat.updateEvent(event, true, false, 7);
        assertTrue(event.mForceGetX);
        assertFalse(event.mForceGetY);
        assertEquals(7, event.mTouchOffSet);

        // A null root changes nothing; leaving clears the flags and stops the limits.
        compat.enterScreenCompatMode(null, false, 0);
        // A null root is ignored: the real root stays in compat mode and sizes are still limited.
        assertFalse(compat.isInScreenCompat(null));
        assertTrue(compat.isInScreenCompat(root));
        compat.getLimitedDisplaySize(display = new Point(1080, 2340));
        assertEquals(new Point(1080, 1920), display);
        compat.enterScreenCompatMode(root, false, 0);
        assertFalse(root.mForceGetY);
        compat.getLimitedLocation(root, location);
        compat.getLimitedDisplaySize(display = new Point(1080, 2340));
        // After leaving, locations are no longer shifted and the display keeps its full size.
        assertArrayEquals(new int[]{100, 290}, location);
        assertEquals(new Point(1080, 2340), display);
    }

    @Test
    @Config(qualifiers = "w780dp-h360dp-xxhdpi")
    public void aLandscapeWindowShiftsX() {
        // In landscape, 2340×1080 px, the offset applies to x instead: 500 - 30 = 470.
        compat.enterScreenCompatMode(root, true, 30);

        assertTrue(root.mForceGetX);
        assertFalse(root.mForceGetY);
        int[] location = {500, 100};
        compat.getLimitedLocation(root, location);
        assertArrayEquals(new int[]{470, 100}, location);
        Point display = new Point(2340, 1080);
        compat.getLimitedDisplaySize(display);
        assertEquals(new Point(1920, 1080), display);
    }
}
