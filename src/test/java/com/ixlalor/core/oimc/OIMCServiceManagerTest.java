/*
 * Robolectric tests of the OIMC manager, where rules tie a mode name to a function name with a
 * flag. notifyModeChange fires the matching rules, and each fired rule reaches a Recorder through
 * an OIMCRemoteActionStub registered under the function name. The stub posts to the main looper,
 * so calls only appear after Recorder.seen() idles it. SERVICE is one static object shared by
 * every test; setUp resets it and re-adds it to the service manager before setting the features
 * property and querying the manager. The last test drives OIMCRemoteFunc directly to check
 * relaying while bound and unbound.
 */
package com.ixlalor.core.oimc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OIMCServiceManagerTest {
    /**
     * Because this is static, its state would carry over between tests without the reset in setUp.
     */
    private static final OIMCStandIn SERVICE = new OIMCStandIn();
    private static final String GRAY = OIMCFunction.GRAYCOLOR;

    private IOIMCServiceManager manager;
    private Recorder gray;

    /** A local function that records its calls as "start[ReadMode]". */
    static class Recorder implements IOPFunction {
        final List<String> calls = new ArrayList<>();

        public int start(Object arg) {
            return record("start", arg);
        }

        public int stop(Object arg) {
            return record("stop", arg);
        }

        public int config(Object arg) {
            return record("config", arg);
        }

        /**
         * Casts the argument to String[], so every relayed start, stop and config must arrive as a
         * string array. For example, start with {ReadMode} records start[ReadMode].
         */
        private int record(String what, Object arg) {
            calls.add(what + Arrays.toString((String[]) arg));
            return 0;
        }

        /** Runs what the stub posted to the main looper and hands back the calls since last time. */
        List<String> seen() {
            shadowOf(Looper.getMainLooper()).idle();
            // Copies the list before clearing it, because returning calls itself would hand back a
            // list that the clear then empties.
            List<String> out = new ArrayList<>(calls);
            calls.clear();
            return out;
        }
    }

    private static OIMCRemoteActionStub stub(String name, IOPFunction func) {
        return new OIMCRemoteActionStub(name, func, new Handler(Looper.getMainLooper()));
    }

    @Before
    public void setUp() {
        SERVICE.reset();
        ShadowServiceManager.addBinderService(OIMCServiceManager.OIMC_SERVICE, IOIMCService.class, SERVICE);
        ShadowSystemProperties.override("ro.ixlalor.features", "67");
        manager = (IOIMCServiceManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_OIMC_MANAGER);
        gray = new Recorder();
        // Every test starts with this Recorder registered under GRAY, so rules that name GRAY have
        // a function to reach.
        manager.registerRemoteAction(GRAY, stub(GRAY, gray));
    }

    @Test
    public void enteringAndLeavingAModeStartsAndStopsTheRemoteAction() {
        manager.addFuncRule(new OIMCRule(OIMCMode.READ_MODE, GRAY), OIMCFunction.FLAG_REPEAT);

        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_ENTER, 0);
        // Right after the mode change nothing has run yet, because the stub has only posted the
        // call.
        assertTrue(gray.calls.isEmpty());
        assertEquals(Arrays.asList("start[ReadMode]"), gray.seen());
        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_EXIT, 0);
        assertEquals(Arrays.asList("stop[ReadMode]"), gray.seen());
    }

    @Test
    public void otherModesZeroStatusAndUnflaggedRulesDoNothing() {
        manager.addFuncRule(new OIMCRule(OIMCMode.READ_MODE, GRAY), OIMCFunction.FLAG_REPEAT);
        manager.addFuncRule(new OIMCRule(OIMCMode.NIGHT_MODE, GRAY), 0);
        manager.addFuncRule(new OIMCRule(OIMCMode.GAME_MODE, OIMCFunction.PAPERCOLOR), OIMCFunction.FLAG_REPEAT);

        // Each of these is expected to do nothing. Status 0 is neither enter nor exit, ZEN_MODE
        // has no rule, and the NIGHT_MODE rule has flag 0. The GAME_MODE rule names PAPERCOLOR,
        // for which no action is registered.
        manager.notifyModeChange(OIMCMode.READ_MODE, 0, 0);
        manager.notifyModeChange(OIMCMode.ZEN_MODE, OIMCMode.MODE_ENTER, 0);
        manager.notifyModeChange(OIMCMode.NIGHT_MODE, OIMCMode.MODE_ENTER, 0);
        manager.notifyModeChange(OIMCMode.GAME_MODE, OIMCMode.MODE_ENTER, 0);
        assertEquals(Collections.emptyList(), gray.seen());
        assertEquals(OIMCFunction.ACTION_INVALID, manager.getRemoteFuncStatus(GRAY));
        assertEquals(OIMCFunction.ACTION_INVALID, manager.getRemoteFuncStatus(OIMCFunction.PAPERCOLOR));
        assertNull(manager.getRemoteFuncConfig(GRAY));
    }

    @Test
    public void oneShotRuleFiresOnceRepeatRuleEveryTimeUntilRemoved() {
        manager.addFuncRule(new OIMCRule(OIMCMode.NIGHT_MODE, GRAY), OIMCFunction.FLAG_ONESHOT);
        manager.addFuncRule(new OIMCRule(OIMCMode.READ_MODE, GRAY), OIMCFunction.FLAG_REPEAT);

        // Two rounds: the one-shot night rule fires only in the first, and the repeat read rule
        // fires in both. That gives three starts in this order.
        for (int i = 0; i < 2; i++) {
            manager.notifyModeChange(OIMCMode.NIGHT_MODE, OIMCMode.MODE_ENTER, 0);
            manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_ENTER, 0);
        }
        assertEquals(Arrays.asList("start[NightMode]", "start[ReadMode]", "start[ReadMode]"), gray.seen());

        // Removing with FLAG_ONESHOT leaves the repeat rule in place, so the exit still stops.
        // Once the rule is removed with FLAG_REPEAT, the next enter fires nothing.
        manager.removeFuncRule(new OIMCRule(OIMCMode.READ_MODE, GRAY), OIMCFunction.FLAG_ONESHOT);
        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_EXIT, 0);
        manager.removeFuncRule(new OIMCRule(OIMCMode.READ_MODE, GRAY), OIMCFunction.FLAG_REPEAT);
        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_ENTER, 0);
        assertEquals(Arrays.asList("stop[ReadMode]"), gray.seen());
    }

    @Test
    public void globalRuleRunsNowAndOnItsModeUntilRemoved() {
        // runRuleGlobal starts the function at once, without any mode change.
        manager.runRuleGlobal(new OIMCRule(OIMCMode.GAME_MODE, GRAY));
        assertEquals(Arrays.asList("start[GameMode]"), gray.seen());

        // A global rule fires on its mode like a normal one: the exit gives stop[ZenMode], and
        // after removal the enter gives nothing.
        manager.addFuncRuleGlobal(new OIMCRule(OIMCMode.ZEN_MODE, GRAY));
        manager.notifyModeChange(OIMCMode.ZEN_MODE, OIMCMode.MODE_EXIT, 0);
        manager.removeFuncRuleGlobal(new OIMCRule(OIMCMode.ZEN_MODE, GRAY));
        manager.notifyModeChange(OIMCMode.ZEN_MODE, OIMCMode.MODE_ENTER, 0);
        assertEquals(Arrays.asList("stop[ZenMode]"), gray.seen());
    }

    @Test
    public void statusAndConfigFollowTheLastAppliedRule() {
        manager.addFuncRule(new OIMCRule(OIMCMode.READ_MODE, GRAY), OIMCFunction.FLAG_REPEAT);
        manager.addFuncRule(new OIMCRule(OIMCMode.NIGHT_MODE, GRAY), OIMCFunction.FLAG_REPEAT);

        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_ENTER, 0);
        manager.notifyModeChange(OIMCMode.NIGHT_MODE, OIMCMode.MODE_ENTER, 0);
        // Status and config follow the latest rule applied, whatever its mode. After the night
        // enter they are start and [NightMode]; after the read exit they are stop and [ReadMode].
        assertEquals(OIMCFunction.ACTION_START, manager.getRemoteFuncStatus(GRAY));
        assertArrayEquals(new String[]{OIMCMode.NIGHT_MODE}, manager.getRemoteFuncConfig(GRAY));
        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_EXIT, 0);
        assertEquals(OIMCFunction.ACTION_STOP, manager.getRemoteFuncStatus(GRAY));
        assertArrayEquals(new String[]{OIMCMode.READ_MODE}, manager.getRemoteFuncConfig(GRAY));
    }

    @Test
    public void unregisteringForgetsTheActionAndItsState() {
        manager.addFuncRule(new OIMCRule(OIMCMode.READ_MODE, GRAY), OIMCFunction.FLAG_REPEAT);
        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_ENTER, 0);
        // Drains the start call so the final check sees only what happens after unregistering.
        gray.seen();

        manager.unRegisterRemoteAction(GRAY);
        assertEquals(OIMCFunction.ACTION_INVALID, manager.getRemoteFuncStatus(GRAY));
        assertNull(manager.getRemoteFuncConfig(GRAY));
        manager.notifyModeChange(OIMCMode.READ_MODE, OIMCMode.MODE_EXIT, 0);
        assertEquals(Collections.emptyList(), gray.seen());
    }

    @Test
    public void remoteFuncRelaysOnlyWhileBound() throws Exception {
        Recorder f = new Recorder();
        OIMCRemoteActionStub action = stub("fn", f);
        OIMCRemoteFunc r = new OIMCRemoteFunc(action);
        // Bound to the stub at construction, the func relays start and config straight through and
        // returns 0. config("x") reaches the Recorder as [x].
        assertEquals(0, r.start(new String[]{OIMCMode.GAME_MODE}));
        assertEquals(0, r.config("x"));
        assertEquals(Arrays.asList("start[GameMode]", "config[x]"), f.seen());

        // After binderDied, stop still returns 0 but reaches nothing.
        r.binderDied();
        assertEquals(0, r.stop(new String[]{OIMCMode.GAME_MODE}));
        assertEquals(Collections.emptyList(), f.seen());

        int[] links = new int[1];
        // Counts linkToDeath calls and forwards start and stop to the original stub, so a bound
        // call still lands in f. onConfig is answered here without relaying.
        IOIMCRemoteAction counted = new IOIMCRemoteAction.Stub() {
            public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
                links[0]++;
            }

            public int onStart(String[] args) {
                return action.onStart(args);
            }

            public int onStop(String[] args) {
                return action.onStop(args);
            }

            public int onConfig(String args) {
                return 0;
            }
        };
        // Binding the same action twice is expected to link to its death only once.
        assertTrue(r.bindRemoteAction(counted));
        assertTrue(r.bindRemoteAction(counted));
        assertEquals(1, links[0]);
        r.stop(new String[]{OIMCMode.GAME_MODE});
        // Only the stop made before unBindRemoteAction reaches f; the start after it does not.
        r.unBindRemoteAction();
        r.start(new String[]{OIMCMode.GAME_MODE});
        assertEquals(Arrays.asList("stop[GameMode]"), f.seen());
    }
}
