/*
 * Robolectric tests of the long-screenshot manager, queried from OneplusContextImpl after the
 * service is registered. The first test walks through one capture: register a listener, take the
 * shot, report a scroll, a scroll change and a finished view search, read the config, stop and
 * unregister. After each step it checks the service's mode and state flags. The second test sets
 * service.dead and expects each call to throw a RuntimeException whose cause is a
 * DeadObjectException.
 */
package com.ixlalor.longshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.DeadObjectException;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OpLongScreenshotManagerTest {
    private LongScreenshotManagerStandIn service;
    private IOpLongScreenshotManager longshot;

    @Before
    public void setUp() {
        service = LongScreenshotManagerStandIn.register();
        longshot = (IOpLongScreenshotManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_LONGSCREENSHOT);
    }

    @Test
    public void controlListenerAndScrollReports() {
        ILongScreenshotListener listener = new ILongScreenshotListener.Stub() { };
        service.config = "a=1";

        longshot.registerLongshotListener(listener);
        longshot.takeLongshot(true, false);
        assertTrue(longshot.isLongshotMode());
        // notifyLongshotScroll(false) is expected to put the service in its move state, and the
        // finished search puts it in its handle state.
        longshot.notifyLongshotScroll(false);
        assertTrue(longshot.isLongshotMoveState());
        longshot.notifyLongshotScrollChanged(0, 120, 0, 40);
        longshot.notifyScrollViewSearchComplete(100, 1900, 1);
        assertTrue(longshot.isLongshotHandleState());
        // The four scroll arguments are recorded as one list, in call order.
        assertEquals(Collections.singletonList(Arrays.asList(0, 120, 0, 40)), service.scrollChanges);
        assertEquals("a=1", longshot.getConfigValues());
        longshot.stopLongshot(0);
        assertFalse(longshot.isLongshotMode());
        assertEquals(Collections.singletonList(listener), service.listeners);
        longshot.unregisterLongshotListener(listener);
        assertTrue(service.listeners.isEmpty());
    }

    @Test
    public void aFailingServiceBecomesRuntimeException() {
        service.dead = true;

        try {
            longshot.isLongshotMode();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof DeadObjectException);
        }
        try {
            // A void call throws the same way as a query.
            longshot.takeLongshot(true, true);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof DeadObjectException);
        }
    }
}
