/*
 * Exercises the dynamic font helper from the registry against real font files on disk, the
 * OnePlusFontConfig global setting, and AM, which is registered as the "activity" binder and whose
 * calls() lists killUid, killPids and removeTask calls as strings. setUp resets the OpFontBase and
 * OpTypefaceInjector statics, writes a font catalogue with two copied font files, and only then
 * enables the feature. tearDown disables it and deletes everything created. The process uid from
 * ShadowProcess and the package given to start() decide which paths the helper takes. Kill passes
 * run on another thread, so tests poll with awaitCalls.
 */
package com.ixlalor.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.OpTypefaceInjector;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.inputmethod.InputMethod;
import android.widget.TextView;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowActivityManagerService.class)
public class OpFontHelperTest {
    /**
     * The fonts are read from these host paths with Files.readAllBytes, so they must exist on the
     * machine running the tests.
     */
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
    private static final File SANS = new File(DEJAVU + "DejaVuSans.ttf");
    private static final File SANS_BOLD = new File(DEJAVU + "DejaVuSans-Bold.ttf");
    /**
     * The helper's working directory for the current user font. tearDown deletes it recursively,
     * including any files the helper created that are not listed in made.
     */
    private static final String WORK = "/data/oneplus_theme/cur_font/";
    private static final File USER_FONT = new File(WORK + "OP_User_Font_File.ttf");
    /**
     * Passed as the changes mask to changeFont and changeFontConfigWhenUserSwitch. The first test
     * shows that a mask of 0 is ignored.
     */
    private static final int FONT_CHANGE = 0x2000000;
    /**
     * Static and shared by every test, so setUp resets it and registers it again as the "activity"
     * service each time.
     */
    private static final ActivityManagerStandIn AM = new ActivityManagerStandIn();

    /**
     * Every file and directory created by write and mkdirs, in creation order, so that tearDown
     * can remove them.
     */
    private final List<File> made = new ArrayList<>();
    /**
     * Taken when the test instance is created, so tearDown can restore the default locale that
     * replaceTypeface tests change.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Read once when OpFontBase loads (the first test of the sandbox).
        ShadowSystemProperties.override("ro.crypto.type", "file");
        // Each test starts with font id "1" in the property. Tests then assert the value the
        // helper writes there, such as "1000" after changing to font 1000.
        SystemProperties.set("persist.sys.font", "1");
        // These statics outlive a test in the same sandbox, so each one is reset before the helper
        // can read stale state.
        OpFontBase.sFontSeq = 0;
        OpFontBase.sFontUserId = 0;
        OpFontBase.sWorkingBaseTypeface = null;
        OpFontBase.sStandbyBaseTypeface = null;
        OpFontBase.sUsingCusFont = false;
        OpFontBase.sUsingAOSPFonts = false;
        OpFontBase.sUsingOnePlusSans = false;
        OpFontBase.sIsCTS = false;
        OpFontBase.sAllow = true;
        OpFontBase.preFontBase = null;
        OpFontBase.preDesc = null;
        OpTypefaceInjector.sToBeSwappedOneTime = false;
        OpTypefaceInjector.sIsCTS = false;
        AM.reset();
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, AM.asInterface());
        // Catalogue of ids 1000, 1001, 500 and 1002. Only MyFont.ttf and B.otf are copied below,
        // so 1002 has no file, and the catalogue test expects only 1000 and 1001 to be reported
        // from here.
        write("/data/oneplus_theme/downloads/config.json", "[{\"projectname\":\"OnePlusFont_Default\",\"content\":["
                + "{\"fontid\":1000,\"fontfile\":\"MyFont.ttf\"},{\"fontid\":1001,\"fontfile\":\"B.otf\",\"fontDesc\":\"b\"},"
                + "{\"fontid\":500,\"fontfile\":\"B.otf\"},{\"fontid\":1002,\"fontfile\":\"C.ttf\"}]}]");
        copy(SANS, "/data/oneplus_theme/downloads/MyFont.ttf");
        copy(SANS, "/data/oneplus_theme/downloads/B.otf");
        // Enabled last, so the helper never sees the feature on before its files exist.
        OpFontHelperInjector.sFeatureEnable = true;
    }

    @After
    public void tearDown() throws Exception {
        OpFontHelperInjector.sFeatureEnable = false;
        Locale.setDefault(locale);
        ShadowProcess.reset();
        // WORK goes first, since the helper may have created files there that write never
        // recorded.
        delete(new File(WORK));
        // Reversed so that later entries go before earlier ones. Because delete recurses, removing
        // a topmost new directory before its recorded children is harmless.
        Collections.reverse(made);
        for (File f : made) {
            delete(f);
        }
    }

    private void mkdirs(File dir) {
        // Walks up from dir and records each missing directory, deepest first, until it reaches
        // one that exists. Directories that already existed are never recorded, so they are never
        // deleted.
        for (File d = dir; !d.exists(); d = d.getParentFile()) {
            made.add(d);
        }
        dir.mkdirs();
    }

    private void write(String path, String text) throws Exception {
        mkdirs(new File(path).getParentFile());
        // The file is recorded after its directories, so the reversed list deletes it before them.
        made.add(new File(path));
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void copy(File from, String path) throws Exception {
        // Writing empty text first records the path and creates its parents. The bytes are then
        // written over it.
        write(path, "");
        Files.write(new File(path).toPath(), Files.readAllBytes(from.toPath()));
    }

    private static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion. A
        // failed delete is ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** The helper from the registry, started in a process of the given package. */
    private static IOpFontHelper start(String pkg) {
        IOpFontHelper helper = (IOpFontHelper) new OneplusContextImpl().queryInterface(EType.ONEPLUS_DYNAMIC_FONT_HELPER);
        // The wrapper changes only getPackageName, so the helper sees pkg as the running package.
        // onApplicationCreate receives an Application whose getApplicationContext returns that
        // wrapper.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return pkg;
            }
        };
        helper.onApplicationCreate(new Application() {
            @Override
            public Context getApplicationContext() {
                return context;
            }
        });
        return helper;
    }

    private static Configuration font(int seq, int user, int id) {
        // Fills the three fields the helper reads from mOpExtraConfiguration. The first test shows
        // that a sequence equal to the current sFontSeq is treated as no change.
        Configuration config = new Configuration();
        config.mOpExtraConfiguration.mFontSeq = seq;
        config.mOpExtraConfiguration.mFontUserId = user;
        config.mOpExtraConfiguration.mFontID = id;
        return config;
    }

    private static void config(String json) {
        // Stores the online config JSON array. Tests that change it after start() idle the main
        // looper before relying on the new lists.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "OnePlusFontConfig", json);
    }

    private static void task(String pkg, int id) {
        // A recent task whose top activity belongs to pkg. After a font change the kill pass is
        // expected to call removeTask with this persistentId.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        task.persistentId = id;
        AM.tasks.add(task);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int uid, int pid) {
        // The process name is also its only package, and the uid is set separately because the
        // constructor does not take it.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
        info.uid = uid;
        return info;
    }

    /** Waits for the kill pass on its own thread to make this many calls. */
    private static List<String> awaitCalls(int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds. Then it returns whatever was
        // recorded, so a short list fails the caller's assertEquals instead of hanging.
        for (int i = 0; i < 200 && AM.calls().size() < count; i++) {
            Thread.sleep(50);
        }
        return AM.calls();
    }

    private static Typeface custom() throws Exception {
        // A typeface from DejaVuSans built through CustomFallbackBuilder. It serves as the standby
        // custom font.
        return new Typeface.CustomFallbackBuilder(new FontFamily.Builder(new Font.Builder(SANS).build()).build()).build();
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void changeFontCopiesTheFontRecordsItAndStartsTheKillPass() throws Exception {
        // Uid 1000 lets changeFont act. Later the same call under uid 10001 must do nothing.
        ShadowProcess.setUid(1000);
        config("[{\"name\":\"config_force_kill_list\",\"value\":[\"com.tencent.mm\"]}]");
        IOpFontHelper helper = start("android");
        // The process is added after start(), so the kill pass reads the process list when it
        // runs, not when the helper starts.
        AM.processes.add(process("com.tencent.mm", 10050, 500));

        // Sequence 5, user 0, font 1000. The catalogue maps 1000 to MyFont.ttf, a copy of
        // DejaVuSans, so USER_FONT must match SANS byte for byte.
        helper.changeFont(font(5, 0, 1000), FONT_CHANGE);

        assertArrayEquals(bytes(SANS), bytes(USER_FONT));
        assertEquals("1000", SystemProperties.get("persist.sys.font"));
        assertEquals(5, OpFontBase.sFontSeq);
        assertTrue(OpTypefaceInjector.sToBeSwappedOneTime);
        assertFalse(OpFontBase.sUsingAOSPFonts || OpFontBase.sUsingOnePlusSans);
        assertNull(OpFontBase.sStandbyBaseTypeface);
        // Only the process on config_force_kill_list is killed, by uid, with user 0 and the reason
        // "change font".
        assertEquals(Arrays.asList("killUid(10050, 0, change font)"), awaitCalls(1));

        // The same sequence, a change without the font bit, or another uid: nothing happens.
        OpTypefaceInjector.sToBeSwappedOneTime = false;
        // Three calls that must change nothing: sequence 5 again equals sFontSeq, a mask of 0, and
        // uid 10001.
        helper.changeFont(font(5, 0, 1000), FONT_CHANGE);
        helper.changeFont(font(6, 0, 1), 0);
        ShadowProcess.setUid(10001);
        helper.changeFont(font(6, 0, 1), FONT_CHANGE);
        assertFalse(OpTypefaceInjector.sToBeSwappedOneTime);
        assertTrue(USER_FONT.exists());

        ShadowProcess.setUid(1000);
        AM.processes.add(process("com.tencent.mm", 10050, 501));
        // Font id 1 removes the user font file, writes "1" to the property and sets
        // sUsingAOSPFonts.
        helper.changeFont(font(6, 0, 1), FONT_CHANGE);
        assertFalse(USER_FONT.exists());
        assertEquals("1", SystemProperties.get("persist.sys.font"));
        assertTrue(OpFontBase.sUsingAOSPFonts);
        // AM was not reset, so the count of 2 is the first pass's killUid plus one call from this
        // second pass.
        assertEquals(2, awaitCalls(2).size());
    }

    @Test
    public void replaceTypefaceSwapsInTheCustomFontAndMapsTheRest() throws Exception {
        IOpFontHelper helper = (IOpFontHelper) new OneplusContextImpl().queryInterface(EType.ONEPLUS_DYNAMIC_FONT_HELPER);
        Typeface custom = custom();
        // Created from custom before any swap. It is compared again after the custom font goes
        // away, to show that its cached variant was dropped.
        Typeface cachedBold = Typeface.create(custom, 700, false);
        SystemProperties.set("persist.sys.font", "3");
        OpFontBase.sStandbyBaseTypeface = custom;
        OpTypefaceInjector.sToBeSwappedOneTime = true;

        // With a swap pending and a standby typeface, null maps to the custom font at weight 400,
        // not italic and marked as third-party. The pending flag is cleared, and preDesc takes
        // "OpFontID_" plus the property's id 3.
        Typeface replaced = helper.replaceTypeface(null);
        assertEquals(400, replaced.getWeight());
        assertFalse(replaced.isItalic());
        assertTrue(replaced.mOpIsThirdTypeface);
        assertFalse(OpTypefaceInjector.sToBeSwappedOneTime);
        assertEquals("OpFontID_3", OpFontBase.preDesc);
        // The one-time swap has already happened, so no further swap is reported.
        assertFalse(helper.swapTypefacesIfNeeded());
        Typeface likeDefault = Typeface.create(Typeface.createFromFile(SANS_BOLD), 700, true);
        likeDefault.isLikeDefault = true;
        // A typeface marked isLikeDefault keeps its weight of 700 and its italic style but is
        // redrawn with the custom font.
        Typeface copy = helper.replaceTypeface(likeDefault);
        assertTrue(copy.mOpIsThirdTypeface && copy.isItalic());
        assertEquals(700, copy.getWeight());
        assertTrue(helper.replaceTypeface(Typeface.MONOSPACE).mOpIsThirdTypeface);
        // A typeface the app loaded itself, not marked like-default, is handed back unchanged.
        Typeface chosenByApp = Typeface.createFromFile(SANS_BOLD);
        assertSame(chosenByApp, helper.replaceTypeface(chosenByApp));

        // The custom font goes away: its typefaces fall back to the defaults and its cache is freed.
        OpFontBase.sStandbyBaseTypeface = null;
        OpTypefaceInjector.sToBeSwappedOneTime = true;
        cachedBold.mOpIsThirdTypeface = true;
        // With a swap pending and no standby typeface, a third-party typeface falls back to the
        // default of its style. For bold, that is defaultFromStyle(BOLD) with weight 700.
        Typeface bold = helper.replaceTypeface(cachedBold);
        assertSame(Typeface.defaultFromStyle(Typeface.BOLD), bold);
        assertEquals(700, bold.getWeight());
        assertNotSame(cachedBold, Typeface.create(custom, 700, false));
        // Only styles 0 to 3 have defaults, so 4 and -1 both give null.
        assertNull(OpFontHelper.getDefTypefaceForStyle(4));
        assertNull(OpFontHelper.getDefTypefaceForStyle(-1));

        // Under an Arabic locale the medium typeface maps to DEFAULT_BOLD, while under English it
        // is kept as it is.
        Locale.setDefault(new Locale("ar"));
        assertSame(Typeface.DEFAULT_BOLD, helper.replaceTypeface(Typeface.OP_TYPEFACE_MEDIUM));
        Locale.setDefault(Locale.ENGLISH);
        assertSame(Typeface.OP_TYPEFACE_MEDIUM, helper.replaceTypeface(Typeface.OP_TYPEFACE_MEDIUM));
        Paint paint = new Paint();
        // The first call sets the paint's typeface and returns true. The second finds it already
        // set and returns false.
        assertTrue(helper.handleTextViewSetTypeface(paint, Typeface.OP_TYPEFACE_MEDIUM));
        assertSame(Typeface.OP_TYPEFACE_MEDIUM, paint.getTypeface());
        assertFalse(helper.handleTextViewSetTypeface(paint, Typeface.OP_TYPEFACE_MEDIUM));

        // The maker's sans is not in the stock font config: nothing is replaced.
        OpFontBase.sUsingOnePlusSans = true;
        assertSame(Typeface.SERIF, helper.replaceTypeface(Typeface.SERIF));
    }

    @Test
    public void applyingAConfigurationSkipsCtsAndUnsetUsersAndSwapsOnce() {
        IOpFontHelper helper = (IOpFontHelper) new OneplusContextImpl().queryInterface(EType.ONEPLUS_DYNAMIC_FONT_HELPER);
        SystemProperties.set("persist.sys.font", "3");

        // A bare Configuration changes nothing, and with sIsCTS set even a full font configuration
        // is skipped. The asserts below cover both calls.
        helper.applyConfigurationToResources(new Configuration(), 0);
        OpFontBase.sIsCTS = true;
        helper.applyConfigurationToResources(font(9, 0, 3), 0);
        assertEquals(0, OpFontBase.sFontSeq);
        assertNull(OpFontBase.preDesc);

        OpFontBase.sIsCTS = false;
        // User 10 with sequence 9 is applied and recorded. preDesc comes from the property's id 3,
        // but no swap is scheduled and the stock-font flag stays off.
        helper.applyConfigurationToResources(font(9, 10, 3), 0);
        assertEquals(9, OpFontBase.sFontSeq);
        assertEquals(10, OpFontBase.sFontUserId);
        assertEquals("OpFontID_3", OpFontBase.preDesc);
        assertFalse(OpTypefaceInjector.sToBeSwappedOneTime);
        assertFalse(OpFontBase.sUsingAOSPFonts);
    }

    @Test
    public void fontChangeKillsListedAppsAndInputMethodsAndRemovesTheirTasks() throws Exception {
        ShadowProcess.setUid(1000);
        // The force-kill list names the chat app, the mercy list spares settings, and kill_mode 0
        // leaves other processes alone.
        config("[{\"name\":\"config_force_kill_list\",\"value\":[\"com.tencent.mm\"]},"
                + "{\"name\":\"config_mercy_list\",\"value\":[\"com.android.settings\"]},{\"name\":\"kill_mode\",\"value\":0}]");
        // The input method is found by resolving InputMethod.SERVICE_INTERFACE on the system UI
        // context's package manager, so its process at pid 700 is killed by pid.
        ResolveInfo ime = new ResolveInfo();
        ime.serviceInfo = new ServiceInfo();
        ime.serviceInfo.applicationInfo = new ApplicationInfo();
        ime.serviceInfo.applicationInfo.packageName = "com.example.ime";
        shadowOf(((Context) ActivityThread.currentActivityThread().getSystemUiContext()).getPackageManager())
                .addResolveInfoForIntent(new Intent(InputMethod.SERVICE_INTERFACE), ime);
        IOpFontHelper helper = start("android");
        AM.processes.addAll(Arrays.asList(process("com.tencent.mm", 10050, 500),
                process("com.android.settings", 1000, 600), process("com.example.ime", 10070, 700)));
        task("com.tencent.mm", 42);

        helper.changeFont(font(11, 0, 1), FONT_CHANGE);

        // The expected order is: the force-kill uid first, then the input method's pid, then the
        // recent task. Settings, on the mercy list, is untouched.
        assertEquals(Arrays.asList("killUid(10050, 0, change font)", "killPids([700], Font, true)", "removeTask(42)"),
                awaitCalls(3));
        // Killed processes leave AM's list, and only settings remains.
        assertEquals(1, AM.processes.size());
    }

    @Test
    public void killListsFollowTheOnlineConfig() throws Exception {
        ShadowProcess.setUid(1000);
        IOpFontHelper helper = start("android");
        // kill_mode 10 kills every process outside the (new) white list; system uids by pid.
        config("[{\"name\":\"config_mercy_list\",\"value\":[\"com.android.settings\"]},{\"name\":\"kill_mode\",\"value\":10}]");
        // The config is written after start(), so the main looper must run before the helper uses
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        AM.processes.addAll(Arrays.asList(process("com.example.app", 10080, 800),
                process("com.android.settings", 1000, 600), process("system", 1000, 900), process("com.android.phone", 1001, 910)));
        task("com.tencent.mm", 42);
        helper.changeFont(font(12, 0, 1), FONT_CHANGE);
        // com.android.settings shares uid 1000 with system but survives through the mercy list.
        // com.android.phone, at uid 1001, is killed by pid like system.
        assertEquals(Arrays.asList("killUid(10080, 0, change font)", "killPids([900], Font, true)", "killPids([910], Font, true)",
                "removeTask(42)"), awaitCalls(4));

        // An empty list keeps the current one; an element without a name ends the parse, so the
        // kill_mode after it is not read and only the black list is killed.
        config("[{\"name\":\"config_force_kill_list\",\"value\":[\"com.a\",\"com.android.settings\"]},"
                + "{\"name\":\"config_mercy_list\",\"value\":[]},{\"value\":1},{\"name\":\"kill_mode\",\"value\":10}]");
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier calls and processes, so awaitCalls counts only this pass.
        AM.reset();
        AM.processes.addAll(Arrays.asList(process("com.a", 10090, 901), process("com.b", 10091, 902),
                process("com.android.settings", 1000, 600)));
        task("com.tencent.mm", 43);
        helper.changeFont(font(13, 0, 1), FONT_CHANGE);
        // Settings is in the black list but stays alive, because the empty mercy list kept the
        // earlier one that spares it. com.b is untouched because kill_mode 10 was never read.
        assertEquals(Arrays.asList("killUid(10090, 0, change font)", "removeTask(43)"), awaitCalls(2));
    }

    @Test
    public void catalogueListsValidFontIdsAndBuildsPreviews() throws Exception {
        // Project "Other" and its id 110 are ignored. In the default project, 102 points to a .txt
        // file and 103 to a missing D.ttf, and together with 1003 none of them may be listed. Only
        // 101 must appear.
        write("/product/fonts/config.json", "[{\"projectname\":\"Other\",\"content\":[{\"fontid\":110,\"fontfile\":\"A.ttf\"}]},"
                + "{\"projectname\":\"OnePlusFont_Default\",\"content\":[{\"fontid\":101,\"fontfile\":\"A.ttf\"},"
                + "{\"fontid\":1003,\"fontfile\":\"A.ttf\"},{\"fontid\":102,\"fontfile\":\"A.txt\"},{\"fontid\":103,\"fontfile\":\"D.ttf\"}]}]");
        copy(SANS_BOLD, "/product/fonts/A.ttf");
        copy(SANS_BOLD, "/product/fonts/A.txt");
        ShadowProcess.setUid(1000);
        IOpFontHelper helper = start("com.android.settings");

        // The product catalogue's 101 joins 1000 and 1001 from the downloads catalogue written in
        // setUp.
        assertEquals(new HashSet<>(Arrays.asList(101, 1000, 1001)), helper.getFontIDsForUser(0));
        // A.ttf is a copy of DejaVuSans-Bold, so the preview has weight 700 and is not marked
        // like-default.
        Typeface preview = helper.getIsolatedTypeface(101, null);
        assertEquals(700, preview.getWeight());
        assertFalse(preview.isLikeDefault);
        // An unknown id gives Typeface.DEFAULT itself, with its isLikeDefault flag left alone. The
        // flag is reset afterwards because DEFAULT is shared by the whole sandbox.
        Typeface.DEFAULT.isLikeDefault = true;
        assertSame(Typeface.DEFAULT, helper.getIsolatedTypeface(999, null));
        assertTrue(Typeface.DEFAULT.isLikeDefault);
        Typeface.DEFAULT.isLikeDefault = false;

        // The catalogue is refused under uid 10001, and also for a package other than settings
        // under uid 1000, where previews fall back to DEFAULT.
        ShadowProcess.setUid(10001);
        assertNull(helper.getFontIDsForUser(0));
        ShadowProcess.setUid(1000);
        IOpFontHelper other = start("com.example.app");
        assertNull(other.getFontIDsForUser(0));
        assertSame(Typeface.DEFAULT, other.getIsolatedTypeface(101, null));
    }

    @Test
    public void userSwitchCopiesTheUsersFontAndCleanUpRemovesIt() throws Exception {
        ShadowProcess.setUid(1000);
        IOpFontHelper helper = start("android");

        // Switching to user 10 copies font 1000 into that user's subdirectory of WORK and records
        // the user and sequence. The property stays at "1".
        helper.changeFontConfigWhenUserSwitch(font(7, 10, 1000), FONT_CHANGE);
        assertArrayEquals(bytes(SANS), bytes(new File(WORK + "10/OP_User_Font_File.ttf")));
        assertEquals(10, OpFontBase.sFontUserId);
        assertEquals(7, OpFontBase.sFontSeq);
        assertEquals("1", SystemProperties.get("persist.sys.font"));
        // User -1 is ignored, so the sequence stays at 7.
        helper.changeFontConfigWhenUserSwitch(font(8, -1, 1000), FONT_CHANGE);
        assertEquals(7, OpFontBase.sFontSeq);
        // Font 1001 is B.otf, yet the copy keeps the .ttf file name used for every user.
        helper.changeFontConfigWhenUserSwitch(font(8, 11, 1001), FONT_CHANGE);
        File user11 = new File(WORK + "11/OP_User_Font_File.ttf");
        assertTrue(user11.exists());

        // Factory reset (file-based encryption) deletes the current user's file only.
        helper.handleFactoryReset();
        assertFalse(user11.exists());
        // Cleaning up user 0 leaves WORK in place, while user 10's subdirectory is removed. None
        // of these steps asked the activity manager for anything.
        helper.onUserCleanUp(0);
        assertTrue(new File(WORK).exists());
        helper.onUserCleanUp(10);
        assertFalse(new File(WORK + "10").exists());
        assertTrue(AM.calls().isEmpty());
    }

    @Test
    public void processStartSetsTheAppFlagsAndSmallQueriesAnswer() throws Exception {
        // This package sets both CTS flags, and com.eterno clears sAllow.
        IOpFontHelper helper = start("android.graphics.cts");
        assertTrue(OpFontBase.sIsCTS && OpTypefaceInjector.sIsCTS);
        helper = start("com.eterno");
        assertFalse(OpFontBase.sAllow);
        // Not allowed: no custom replacement, the default instead.
        OpFontBase.sStandbyBaseTypeface = custom();
        OpTypefaceInjector.sToBeSwappedOneTime = true;
        // Without sAllow, the pending swap still yields DEFAULT instead of the custom typeface,
        // though the helper reports an external font in use.
        assertSame(Typeface.DEFAULT, helper.replaceTypeface(null));
        assertTrue(helper.usingExternalFont());
        // A second onApplicationCreate with a plain Application must go through without failing.
        helper.onApplicationCreate(new Application());

        assertEquals("/system/etc/fonts_base.xml", helper.getSystemFontsXmlPath("/system/etc/fonts.xml"));
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        Paint paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        // The paint's typeface is copied onto the view and true is returned. With no view the call
        // returns false.
        assertTrue(helper.resetTypefaceIfNeeded(textView, paint));
        assertSame(Typeface.MONOSPACE, textView.getTypeface());
        assertFalse(helper.resetTypefaceIfNeeded(null, paint));
        // The SERIF typeface with BOLD style must leave the view with a bold typeface.
        helper.replaceFakeBoldToTrueMedium(textView, Typeface.SERIF, Typeface.BOLD);
        assertTrue(textView.getTypeface().isBold());
    }
}
