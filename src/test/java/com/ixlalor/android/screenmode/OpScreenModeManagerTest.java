/*
 * Robolectric tests that attach plain views to a real activity window and check what the
 * screen-mode manager sends to the service installed in setUp. Refresh-rate requests arrive in
 * service.rates as (window token, rate) pairs, and scenario numbers arrive in service.scenarios.
 * setUp installs the service, calls OpScreenModeManager.getDefault() and sets the features
 * property before the manager is queried from OneplusContextImpl. Every view is added through
 * shown(), so it is laid out inside the window. The last test sets service.dead to see which
 * failed calls are repeated once the service answers again.
 */
package com.ixlalor.android.screenmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class OpScreenModeManagerTest {
    private OpScreenModeStandIn service;
    private IOpScreenModeManager manager;
    private Activity activity;
    private FrameLayout content;

    @Before
    public void setUp() {
        service = OpScreenModeStandIn.install();
        OpScreenModeManager.getDefault();
        ShadowSystemProperties.override("ro.ixlalor.features", "96");
        manager = (IOpScreenModeManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_SCREENMODE_MANAGER);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
    }

    /**
     * Adds a view of the given pixel size to the content frame. It then idles the main looper so
     * pending layout work has run before the test reads the view's root and window token.
     */
    private View shown(int width, int height) {
        View view = new View(activity);
        content.addView(view, new FrameLayout.LayoutParams(width, height));
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void largeViewAsksForTheHighRateAndFullScreen() {
        // The qualifiers give a 1080 by 2400 pixel screen (360 by 800 dp at xxhdpi's factor of 3).
        // The test expects a 1300 px tall view to count as large and an 1100 px one not to, so the
        // size limit lies between those two heights.
        View view = shown(1080, 1300);
        IBinder token = view.getViewRootImpl().mWindowAttributes.token;

        manager.setRefreshRate(view, -1);

        assertEquals(Collections.singletonList(Pair.create(token, 2)), service.rates);
        assertEquals(Collections.singletonList(1), service.scenarios);
        View small = shown(1080, 1100);
        assertEquals(0, ((OpScreenModeManager) manager).getViewRate(small, -1));
        assertEquals(0, ((OpScreenModeManager) manager).rejectFullScreen(small, -1));
    }

    @Test
    public void windowKeepsTheHighRateWhileAnyOfItsViewsAsks() {
        View first = shown(100, 100);
        View second = shown(100, 100);
        IBinder token = first.getViewRootImpl().mWindowAttributes.token;

        // first asks twice, second releases without having asked, and then first releases while no
        // other view asks. Only first's request and that release are expected to reach the
        // service; second's later request makes the third send. A view never added to the window
        // sends nothing.
        manager.setRefreshRate(first, 1);
        manager.setRefreshRate(first, 1);
        manager.setRefreshRate(second, 0);
        manager.setRefreshRate(first, 0);
        manager.setRefreshRate(second, 1);
        manager.setRefreshRate(new View(activity), 1);

        assertEquals(Arrays.asList(Pair.create(token, 2), Pair.create(token, 0), Pair.create(token, 1)), service.rates);
        assertEquals(Arrays.asList(1, 0, 1), service.scenarios);
        // The window root tracks the views that are asking, keyed by class name and identity hash
        // code.
        assertTrue(first.getViewRootImpl().mScreenModeView.contains(View.class.getName() + "-"
                + System.identityHashCode(second)));
    }

    @Test
    public void failedRateIsSentAgainButFailedScenarioIsNot() {
        IBinder token = new Binder();
        // While dead is set, the service fails both calls. The test expects the rate to go out
        // once the service is back, but the repeated scenario 1 to be skipped, so scenarios stays
        // empty.
        service.dead = true;
        manager.setRefreshRate(token, 1);
        manager.updateScenario(1);
        service.dead = false;

        manager.setRefreshRate(token, 1);
        manager.updateScenario(1);

        assertEquals(Collections.singletonList(Pair.create(token, 1)), service.rates);
        assertTrue(service.scenarios.isEmpty());
    }
}
