/*
 * Tests the force-dark manager, its singleton config holder, the web view manager and the utils
 * under Robolectric's night qualifier. setUp overrides the features property, queries the manager,
 * loads an empty config and clears SystemUI's force-dark flag, and tearDown turns the
 * UiModeManager force-dark switch back off. Configs reach the manager through load as
 * single-quoted JSON. Because the holder is a singleton, each load replaces the state later calls
 * see. Web view tests replace a WebView's provider with a proxy that appends every loadUrl string
 * to loaded, in order.
 */
package com.ixlalor.theme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.OpViewRootConfigHolder;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;
import com.ixlalor.systemui.OpSystemUIInjector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+night")
public class OpForceDarkManagerImplTest {
    /**
     * Enable, swDark and jsInject are on and swEnhance is off, with one special action hiding the
     * view with id "title" in android.app.Activity. The first test shows swDark feeding
     * swPreProcessEnableFlag, swEnhance feeding hwPreProcessEnableFlag and jsInject feeding
     * jsInjectEnableFlag.
     */
    private static final String CONFIG = "{'enable':1,'swDark':1,'swEnhance':0,'jsInject':1,'specialActions':[{"
            + "'activityLocalClzName':'android.app.Activity','views':[{'viewID':'title','desc':'t','cmds':['SET_HIDE_VIEW']}]}]}";
    /**
     * The first URL every injection loads, before applyNightMode() or removeNightMode().
     */
    private static final String SCRIPT = "javascript:" + OpForceDarkWebViewJavaScript.DEFAULT_JS;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance the manager writes to, so the asserts read the manager's parsed state
     * directly.
     */
    private final OpForceDarkConfigHolder holder = OpForceDarkConfigHolder.getInstance();
    private final List<String> loaded = new ArrayList<>();
    private IOpForceDarkManager manager;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.ixlalor.features", "236");
        manager = (IOpForceDarkManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_FORCE_DARK_MANAGER);
        load("{}");
        OpSystemUIInjector.updateForceDarkFlag(false);
    }

    @After
    public void tearDown() {
        setForceDark(false);
    }

    /** Hands the config to the manager as the framework would; single quotes stand for double. */
    private void load(String config) {
        manager.scheduleUpdateForceDarkConfig(config.replace('\'', '"'));
    }

    private void setForceDark(boolean on) {
        // The user's force-dark switch. Several results below change with it.
        app.getSystemService(UiModeManager.class).setForceDark(on);
    }

    private static Activity visibleActivity() {
        // Set up and made visible, so its decor view has a ViewRootImpl to receive configs.
        return Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    private static ViewRootImpl root(Activity activity) {
        return activity.getWindow().getDecorView().getViewRootImpl();
    }

    private static TextView addText(Activity activity, int id) {
        TextView view = new TextView(activity);
        view.setId(id);
        // The 10 by 10 size gives the view bounds, and idling the main looper lets the addition
        // settle before the view is used.
        activity.addContentView(view, new LinearLayout.LayoutParams(10, 10));
        shadowOf(getMainLooper()).idle();
        return view;
    }

    /** Configs sent to view roots so far (their "Dark? …" log lines). */
    private static long sends() {
        // Each config sent to a view root logs one line starting "Dark?", so the count grows only
        // when a config is actually sent.
        return ShadowLog.getLogsForTag(OpForceDarkManagerImpl.TAG).stream().filter(l -> l.msg.startsWith("Dark?")).count();
    }

    @Test
    public void appConfigIsTakenInAndTextThatIsNotJsonKeepsIt() {
        load(CONFIG);
        assertEquals(1, holder.appEnableFlag);
        assertEquals(1, holder.swPreProcessEnableFlag);
        assertEquals(0, holder.hwPreProcessEnableFlag);
        assertEquals(1, holder.jsInjectEnableFlag);
        assertFalse(holder.isAppPrivileged());
        assertTrue(holder.hasSpecialViewsConfig());
        assertEquals(Collections.singleton("title"), holder.getAllTargetViewsIdSet());
        // Robolectric's clock does not move by itself, so the config time equals the current
        // uptime exactly.
        assertEquals(SystemClock.uptimeMillis(), holder.getLatestConfigTime());

        // Moving the clock 10 ms apart shows that text which is not JSON still updates the config
        // time while keeping every earlier flag and target.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        load("not json");
        assertEquals(1, holder.appEnableFlag);
        assertEquals(0, holder.hwPreProcessEnableFlag);
        assertEquals(Collections.singleton("title"), holder.getAllTargetViewsIdSet());
        assertEquals(SystemClock.uptimeMillis(), holder.getLatestConfigTime());

        // An absent swDark reads as -1, and an entry with an empty activity class name adds no
        // target view.
        load("{'enable':0,'specialActions':[{'activityLocalClzName':'','views':[{'viewID':'title','cmds':[]}]}]}");
        assertEquals(0, holder.appEnableFlag);
        assertEquals(-1, holder.swPreProcessEnableFlag);
        assertTrue(holder.getAllTargetViewsIdSet().isEmpty());

        // A page without views and a view without cmds add nothing and stop nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        load("{'specialActions':[{'activityLocalClzName':'android.app.Activity'},"
                + "{'activityLocalClzName':'android.app.Activity','views':[{'viewID':'sub'}]}]}");
        assertEquals(Collections.singleton("sub"), holder.getAllTargetViewsIdSet());
        // Two loads on the same frozen clock would share a time, which is why the clock was moved
        // first.
        assertEquals(SystemClock.uptimeMillis(), holder.getLatestConfigTime());
    }

    @Test
    public void nightWindowTurnsDarkAndItsRootGetsTheConfigOnlyWhenItChanged() {
        setForceDark(true);
        Activity activity = visibleActivity();
        ViewRootImpl root = root(activity);
        load("{'enable':1,'swDark':1}");
        Configuration day = new Configuration(activity.getResources().getConfiguration());
        day.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
        // The context carries a day configuration, so nothing turns dark and no holder reaches the
        // root.
        assertFalse(manager.opUpdateSoftwareForceDarkMode(root, activity.createConfigurationContext(day)));
        assertNull(root.opGetViewRootConfigHolder());

        // In night mode with force dark on, the root receives a holder with the expected configs
        // value of 11, the holder's config time, no target views, and the dark state set.
        assertTrue(manager.opUpdateSoftwareForceDarkMode(root, activity));
        OpViewRootConfigHolder sent = root.opGetViewRootConfigHolder();
        assertEquals(11, sent.getOPFDConfigs());
        assertEquals(holder.getLatestConfigTime(), sent.getOPFDUpdatedTime());
        assertEquals(0, sent.getOPFDTargetViewCount());
        assertTrue(sent.isAlreadySetToDark());
        // A second update with an unchanged config still returns true but sends nothing, so the
        // count stays at 1.
        assertTrue(manager.opUpdateSoftwareForceDarkMode(root, activity));
        assertEquals(1, sends());

        // Same flags at the same fake time, one target view more: sent again.
        load(CONFIG.replace(",'jsInject':1", ""));
        // The clock has not moved, so the times match. Only the one extra target view makes the
        // manager send again.
        assertEquals(sent.getOPFDUpdatedTime(), holder.getLatestConfigTime());
        manager.opUpdateSoftwareForceDarkMode(root, activity);
        assertEquals(2, sends());
        assertEquals(1, sent.getOPFDTargetViewCount());
    }

    @Test
    public void privilegedAppsStartingWindowsAndTheDebugPropertyTakeTheirOwnWay() {
        Activity activity = visibleActivity();
        ViewRootImpl root = root(activity);
        TypedArray theme = activity.obtainStyledAttributes(com.android.internal.R.styleable.Theme);
        load("{'privileged':true}");
        // A privileged app is left dark only when both flags are on, and no holder is sent either
        // way.
        assertFalse(manager.opUpdateForceDarkMode(root, activity, theme, false, false));
        assertTrue(manager.opUpdateForceDarkMode(root, activity, theme, true, true));
        assertNull(root.opGetViewRootConfigHolder());

        // Debug property on and the user option off: dark, without the config-control bit.
        load("{'enable':1,'swEnhance':1}");
        assertTrue(manager.opUpdateForceDarkMode(root, activity, theme, true, false));
        assertEquals(1 | 4, root.opGetViewRootConfigHolder().getOPFDConfigs());

        OpViewRootConfigHolder starting = new OpViewRootConfigHolder();
        starting.setDarkStartingWindow(true);
        // Once a starting-window holder reaches the root, the next update returns true and leaves
        // that holder's configs at 0.
        root.onReceiveOpConfig(starting, false);
        assertTrue(manager.opUpdateForceDarkMode(root, activity, theme, false, false));
        assertEquals(0, starting.getOPFDConfigs());
        theme.recycle();

        setForceDark(true);
        load("{'enable':1}");
        // The app's config is on only for enable 1 with the force-dark switch on, or when
        // privileged, whatever the switch says. Enable 2 counts as off.
        assertTrue(manager.opIsAppOPFDConfigOn(activity));
        load("{'enable':2}");
        assertFalse(manager.opIsAppOPFDConfigOn(activity));
        setForceDark(false);
        load("{'enable':1}");
        assertFalse(manager.opIsAppOPFDConfigOn(activity));
        load("{'enable':1,'privileged':true}");
        assertTrue(manager.opIsAppOPFDConfigOn(activity));
    }

    @Test
    public void resumedActivityTellsSystemUIWhetherItsDecorIsDark() {
        setForceDark(true);
        load("{'enable':1}");
        Activity dark = visibleActivity();
        // Only the activity whose root received a dark config sets SystemUI's flag on resume. A
        // fresh visible activity clears it.
        manager.opUpdateSoftwareForceDarkMode(root(dark), dark);
        manager.onActivityResume(dark);
        assertTrue(OpSystemUIInjector.getForceDarkFlag());
        manager.onActivityResume(visibleActivity());
        assertFalse(OpSystemUIInjector.getForceDarkFlag());

        // Not attached yet: reported on the first attach.
        OpSystemUIInjector.updateForceDarkFlag(true);
        ActivityController<Activity> later = Robolectric.buildActivity(Activity.class).create();
        // An activity that is only created has no root yet, and a null activity is ignored. Both
        // leave the flag as it was until the first attach reports false.
        manager.onActivityResume(later.get());
        manager.onActivityResume(null);
        assertTrue(OpSystemUIInjector.getForceDarkFlag());
        later.start().resume().visible();
        assertFalse(OpSystemUIInjector.getForceDarkFlag());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void configuredViewsOfTheActivityGetTheirCommands() {
        Activity activity = visibleActivity();
        TextView title = addText(activity, android.R.id.title);
        TextView text1 = addText(activity, android.R.id.text1);
        load(CONFIG);
        // Under CONFIG the view with id "title" is hidden by SET_HIDE_VIEW, going from visible to
        // invisible.
        manager.executeOPFDSpecialConfigAction(title, new Canvas());
        assertEquals(View.INVISIBLE, title.getVisibility());

        // A later entry for the same activity and view id replaces the earlier one; text1 is
        // configured for another activity only.
        load("{'specialActions':[{'activityLocalClzName':'android.app.Activity','views':[{'viewID':'title','cmds':"
                + "['SET_HIDE_VIEW']},{'viewID':'title','cmds':['SET_WHITE_GRAY_BG','ALGORITHM_ONEPLUS','SET_HINT_BG',"
                + "'NOT_A_COMMAND']}]},{'activityLocalClzName':'MainActivity','views':[{'viewID':'text1','cmds':['SET_HIDE_VIEW']}]}]}");
        TextView title2 = addText(activity, android.R.id.title);
        manager.executeOPFDSpecialConfigAction(title, null);
        // The command that is not known is skipped. The others give title2 the 0xFFF5F5F5
        // background, algorithm type 2 and usage hint 1, and the same drawable as title.
        manager.executeOPFDSpecialConfigAction(title2, null);
        manager.executeOPFDSpecialConfigAction(text1, null);
        assertEquals(View.VISIBLE, title2.getVisibility());
        assertEquals(0xFFF5F5F5, ((ColorDrawable) title2.getBackground()).getColor());
        assertSame(title.getBackground(), title2.getBackground());
        assertEquals(2, title2.opGetForceDarkAlgorithmType());
        assertEquals(1, title2.opGetUsageHint());
        // text1's entry belongs to MainActivity, not android.app.Activity, so its view stays
        // visible.
        assertEquals(View.VISIBLE, text1.getVisibility());
        manager.setForceDarkAlgorithmType(text1, 1);
        assertEquals(1, text1.opGetForceDarkAlgorithmType());

        setForceDark(true);
        load(CONFIG.replace("SET_HIDE_VIEW", "DISABLE_DARK"));
        manager.opUpdateSoftwareForceDarkMode(root(activity), activity);
        // DISABLE_DARK takes effect only when the view's action runs. It then records state 8 for
        // the view in the root's holder and turns off force dark for it.
        assertTrue(title2.isForceDarkAllowed());
        manager.executeOPFDSpecialConfigAction(title2, null);
        assertEquals(8, ((OpViewRootConfigHolder.OpForceDarkViewConfig) root(activity).opGetViewRootConfigHolder()
                .searchConfigForView(title2, 1)).getViewState());
        assertFalse(title2.isForceDarkAllowed());

        // After a relayout the view's commands run again.
        load(CONFIG.replace("'SET_HIDE_VIEW'", "'SET_RESET_IF_RELAYOUT','SET_HIDE_VIEW'"));
        // With SET_RESET_IF_RELAYOUT the commands run again after layout, so making the view
        // visible and laying it out leaves it hidden again.
        manager.executeOPFDSpecialConfigAction(title2, null);
        title2.setVisibility(View.VISIBLE);
        title2.layout(0, 0, 20, 20);
        assertEquals(View.INVISIBLE, title2.getVisibility());
    }

    @Test
    public void detachedViewIsLeftAloneExceptThatWeiboCopiesItsParentsConfig() {
        setForceDark(true);
        load(CONFIG);
        Activity activity = visibleActivity();
        manager.opUpdateSoftwareForceDarkMode(root(activity), activity);
        TextView detached = new TextView(activity);
        detached.setId(android.R.id.title);
        // assignParent gives the view a parent without adding it to the hierarchy, so the first
        // manager applies nothing and copies no config.
        ReflectionHelpers.callInstanceMethod(detached, "assignParent",
                ClassParameter.from(ViewParent.class, activity.getWindow().getDecorView()));
        manager.executeOPFDSpecialConfigAction(detached, null);
        assertNull(OpViewRootConfigHolder.getCopiedViewConfig(detached));

        IOpForceDarkManager weibo = (IOpForceDarkManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_FORCE_DARK_MANAGER);
        // A second manager, initialised with an application that reports com.sina.weibo, copies
        // the parent's config onto the detached view as state 11 but does not run the hide
        // command.
        weibo.init(new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public String getPackageName() {
                return "com.sina.weibo";
            }
        });
        weibo.executeOPFDSpecialConfigAction(detached, null);
        assertEquals(View.VISIBLE, detached.getVisibility());
        assertEquals(11, OpViewRootConfigHolder.getCopiedViewConfig(detached).getViewState());
    }

    @Test
    public void viewIdsAndLogSwitches() {
        OpForceDarkUtils utils = OpForceDarkUtils.getInstance();
        View view = new View(app);
        view.setId(android.R.id.title);
        // The id's resource entry name is used when it has one, "NO_ID" for View.NO_ID, and
        // hexadecimal otherwise.
        assertEquals("title", OpForceDarkUtils.getViewID(view));
        view.setId(View.NO_ID);
        assertEquals("NO_ID", OpForceDarkUtils.getViewID(view));
        view.setId(5);
        assertEquals("0x5", OpForceDarkUtils.getViewID(view));
        assertEquals("STATE_ON", utils.debugGetSwitchStateDesc(1));
        assertEquals("STATE_OFF", utils.debugGetSwitchStateDesc(0));
        assertEquals("STATE_UNSPEC", utils.debugGetSwitchStateDesc(-1));

        // The log switches are static, so the finally block turns them off again for later tests.
        try {
            OpForceDarkUtils.sDevLogEnable = false;
            OpForceDarkUtils.sDevHighFreqLogEnable = true;
            // Plain levels always log. dev levels need sDevLogEnable, and dev_annoying also needs
            // sDevHighFreqLogEnable. The expected text therefore holds only "w" at Log.WARN (5),
            // "dev_e" at Log.ERROR (6) and "annoying" at Log.INFO (4).
            utils.gbtLog(OpForceDarkUtils.LVL.w, "T", "w");
            utils.gbtLog(OpForceDarkUtils.LVL.dev_i, "T", "-");
            utils.gbtLog(OpForceDarkUtils.LVL.dev_annoying, "T", "-");
            OpForceDarkUtils.sDevLogEnable = true;
            utils.gbtLog(OpForceDarkUtils.LVL.dev_e, "T", "dev_e");
            utils.gbtLog(OpForceDarkUtils.LVL.dev_annoying, "T", "annoying");
            OpForceDarkUtils.sDevHighFreqLogEnable = false;
            utils.gbtLog(OpForceDarkUtils.LVL.dev_annoying, "T", "-");
        } finally {
            OpForceDarkUtils.sDevLogEnable = false;
            OpForceDarkUtils.sDevHighFreqLogEnable = false;
        }
        StringBuilder seen = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            seen.append(item.type).append(item.msg).append(' ');
        }
        assertEquals("5w 6dev_e 4annoying ", seen.toString());
    }

    /** A WebView whose provider records each loadUrl(String). */
    private WebView webView(Context context) {
        WebView webView = new WebView(context);
        // Every provider call is answered by the proxy. Primitive returns get their default value
        // from a fresh one-element array, and everything else gets null, so only loadUrl(String)
        // leaves a trace.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebViewProvider.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("loadUrl") && args.length == 1) {
                        loaded.add((String) args[0]);
                    }
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
        // Replacing mProvider routes the WebView's own calls through the proxy.
        ReflectionHelpers.setField(webView, "mProvider", recorder);
        return webView;
    }

    @Test
    public void pageIsRestyledLightOrDarkByTheViewsUiMode() {
        Configuration day = new Configuration(app.getResources().getConfiguration());
        day.uiMode = Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL;
        WebView light = webView(app.createConfigurationContext(day));
        // The light page gets the script and then removeNightMode(). A WebView with no client is
        // given a plain WebViewClient.
        OpForceDarkWebViewManager.getInstance().injectJS(light);
        assertEquals(Arrays.asList(SCRIPT, "javascript:removeNightMode()"), loaded);
        assertEquals(WebViewClient.class, light.getWebViewClient().getClass());

        loaded.clear();
        Configuration night = new Configuration(app.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        WebView dark = webView(app.createConfigurationContext(night));
        WebViewClient own = new WebViewClient();
        dark.setWebViewClient(own);
        OpForceDarkWebViewManager.getInstance().injectJS(dark);
        assertEquals(Arrays.asList(SCRIPT, "javascript:applyNightMode()"), loaded);
        // A client the app set itself is kept rather than replaced.
        assertSame(own, dark.getWebViewClient());

        // A null WebView is ignored, and nothing is added to loaded.
        OpForceDarkWebViewManager.getInstance().injectJS(null);
        assertEquals(2, loaded.size());
    }

    @Test
    public void scheduledInjectionRunsAfterThreeSecondsOnlyWhenTheConfigAllowsIt() {
        manager.init(app);
        WebView webView = webView(app);
        load("{'enable':1,'jsInject':0}");
        // Nothing runs after 3000 ms: the first call is refused for jsInject 0, the second for
        // enable 0, and the third for a null view. The first two show that the config is judged
        // when the call is scheduled, not when it fires.
        manager.scheduleInjectJS(webView);
        load("{'enable':0,'jsInject':1}");
        manager.scheduleInjectJS(webView);
        load("{'enable':1,'jsInject':1}");
        manager.scheduleInjectJS(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(loaded.isEmpty());

        manager.scheduleInjectJS(webView);
        // The injection fires exactly 3000 ms after scheduling, not at 2999 ms. Because of the
        // night qualifier it applies night mode.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(loaded.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(SCRIPT, "javascript:applyNightMode()"), loaded);
    }

    @Test
    public void wrappedClientForwardsAndInjectsAfterEachFinishedPage() {
        List<String> finished = new ArrayList<>();
        WebViewClient base = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                finished.add(url + " after " + loaded.size());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url.startsWith("x:");
            }
        };
        WebView webView = webView(app);
        load("{'enable':1}");
        // Without jsInject the base client is returned unchanged. With it, every call builds a new
        // wrapper, even for a null WebView.
        assertSame(base, manager.createWebViewClientWrapper(webView, base));
        load("{'enable':1,'jsInject':1}");
        WebViewClient wrapper = manager.createWebViewClientWrapper(webView, base);
        assertTrue(wrapper instanceof OpForceDarkWebViewClientWrapper);
        assertNotSame(wrapper, manager.createWebViewClientWrapper(null, base));

        webView.setWebViewClient(wrapper);
        // This makes loadUrl drive the client callbacks, so finishing the page passes through the
        // wrapper.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://example.com/page");
        shadowOf(getMainLooper()).idle();
        // The base client saw the finished page while loaded was still empty, so the wrapper
        // forwards onPageFinished before it injects. shouldOverrideUrlLoading is forwarded as
        // well.
        assertEquals(Arrays.asList("https://example.com/page after 0"), finished);
        assertEquals(Arrays.asList(SCRIPT, "javascript:applyNightMode()"), loaded);
        assertTrue(wrapper.shouldOverrideUrlLoading(webView, "x:1"));
    }
}
