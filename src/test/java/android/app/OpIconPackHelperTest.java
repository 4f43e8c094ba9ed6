/*
 * Checks the icon-pack helper taken from the OneplusContextImpl registry against fake installed
 * packs. Each Pack is a Resources subclass that registers itself in packs under its package name,
 * and helper(true) gives the helper a context whose package contexts return that Pack.
 * loadIconPack therefore reads the pack's appfilter, drawable list or theme_iconpack array from
 * it. Because Pack hands back the very objects it stores, assertSame can prove that a drawable
 * came straight from the pack or from the helper's cache rather than from a copy.
 */
package android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OpIconPackHelperTest {
    private static final String PACK = "com.example.iconpack";
    /**
     * Covers the cases the helper must handle: two backs and two masks, a scale of 0.8, an
     * upper-case ITEM nested in a group, a second entry for com.example.set, a component without
     * the ComponentInfo{...} wrapper and an item with no drawable.
     */
    private static final String APPFILTER = "<resources><iconback img1='back_a' img2='back_b'/><iconmask img1='mask' img2='nomask'/>"
            + "<scale factor='0.8'/><item component='ComponentInfo{com.example.app/com.example.app.Main}' drawable='app_icon'/>"
            + "<group><ITEM component='ComponentInfo{com.example.set/.A}' drawable='settings'/></group>"
            + "<item component='ComponentInfo{com.example.set/.B}' drawable='settings2'/>"
            + "<item component='com.example.bad/.A' drawable='app_icon'/><item component='ComponentInfo{com.example.no/.A}'/></resources>";

    /**
     * Keyed by package name; filled by the Pack constructor and read by the package context in
     * helper(true), which gets null for a package never registered.
     */
    private final Map<String, Pack> packs = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed icon pack: resource "type/name" i has the id 0x7f010000 + i. */
    private class Pack extends Resources {
        final String pkg;
        /**
         * names and values are parallel lists: the entry at index i has the name "type/name" and
         * its value at the same index.
         */
        final List<String> names = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        Pack(String pkg) {
            super(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
            this.pkg = pkg;
            packs.put(pkg, this);
        }

        /**
         * Appending keeps ids stable: the first entry added gets 0x7f010000, the third 0x7f010002.
         */
        Pack add(String type, String name, Object value) {
            names.add(type + "/" + name);
            values.add(value);
            return this;
        }

        Pack drawables(String... names) {
            for (String name : names) {
                // Every drawable is a distinct 2×2 bitmap, so assertSame on bitmaps tells one pack
                // drawable from another.
                add("drawable", name, new BitmapDrawable(null, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
            }
            return this;
        }

        int id(String name) {
            return getIdentifier(name, "drawable", pkg);
        }

        /**
         * Inverse of getIdentifier; an id of 0 from a failed lookup gives a negative index and an
         * IndexOutOfBoundsException.
         */
        Object value(int id) {
            return values.get(id - 0x7f010000);
        }

        @Override
        public int getIdentifier(String name, String type, String defPackage) {
            int i = names.indexOf(type + "/" + name);
            // Answers 0, as real Resources does for an unknown name, both when the type/name pair
            // is absent and when another package is asked for.
            return i < 0 || !pkg.equals(defPackage) ? 0 : 0x7f010000 + i;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            try {
                // The stored string is parsed by a plain XmlPullParser; the proxy lets it pass as
                // an XmlResourceParser by forwarding each call to the XmlPullParser method of the
                // same name and parameter types, and makes close a no-op.
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader((String) value(id)));
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (proxy, m, args) -> m.getName().equals("close") ? null
                                : XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(parser, args));
            } catch (Exception e) {
                // Any failure, such as an id with no entry or a value that is not a string,
                // surfaces as NotFoundException.
                throw new NotFoundException(e.toString());
            }
        }

        /**
         * Both drawable lookups return the stored object itself and ignore density and theme.
         */
        @Override
        public Drawable getDrawableForDensity(int id, int density) {
            return (Drawable) value(id);
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            return (Drawable) value(id);
        }

        @Override
        public String[] getStringArray(int id) {
            return (String[]) value(id);
        }
    }

    /**
     * withContext false leaves the helper with no context, so it cannot reach any pack.
     */
    private IOpIconPackHelper helper(boolean withContext) {
        IOpIconPackHelper helper = (IOpIconPackHelper) new OneplusContextImpl().queryInterface(EType.ONEPLUS_ICONPACK);
        if (withContext) {
            // Only createPackageContext is overridden; the context it returns resolves Resources
            // by package name through packs.
            helper.setContext(new ContextWrapper(app) {
                @Override
                public Context createPackageContext(String packageName, int flags) {
                    return new ContextWrapper(app) {
                        @Override
                        public Resources getResources() {
                            return packs.get(packageName);
                        }
                    };
                }
            });
        }
        return helper;
    }

    /**
     * The bitmap behind the pack drawable of this name, for comparing with what the helper builds.
     */
    private Bitmap bitmap(Pack pack, String name) {
        return ((BitmapDrawable) pack.value(pack.id(name))).getBitmap();
    }

    @Test
    public void appfilterGivesEachPackageItsIcon() throws Exception {
        Pack pack = new Pack(PACK).add("xml", "appfilter", APPFILTER).drawables("app_icon", "settings", "settings2");
        IOpIconPackHelper helper = helper(false);
        helper.loadIconPack(PACK);
        // Without a context the load fails quietly: nothing is marked loaded and the lookups give
        // null.
        assertFalse(helper.isIconPackLoaded());
        assertNull(helper.getDrawableFromPackagename("com.example.app"));
        assertNull(helper.getDrawable("app_icon", 480));

        helper = helper(true);
        helper.loadIconPack(PACK);
        assertTrue(helper.isIconPackLoaded());
        assertEquals(PACK, helper.getIconPackPkg());
        // com.example.set is listed twice, first under an upper-case ITEM inside a group, and
        // settings2 from the later item is what the helper reports.
        assertEquals(pack.id("app_icon"), helper.getResourceIdFromPackageName("com.example.app"));
        assertEquals(pack.id("settings2"), helper.getResourceIdFromPackageName("com.example.set"));
        // Each gives 0: x.y is not listed, com.example.bad lacks the ComponentInfo{...} wrapper
        // and com.example.no has no drawable attribute.
        for (String other : new String[]{"x.y", "com.example.bad", "com.example.no"}) {
            assertEquals(0, helper.getResourceIdFromPackageName(other));
        }
        assertSame(pack.value(pack.id("app_icon")), helper.getDrawableFromPackagename("com.example.app"));
        // getDrawable looks a drawable up by name in the loaded pack, apart from any package
        // mapping.
        assertSame(pack.value(pack.id("settings")), helper.getDrawable("settings", 480));
    }

    @Test
    public void unthemedIconsGetTheLayersAndScaleOfTheLoadedPack() throws Exception {
        // nomask is named in appfilter but never added, so only one mask resolves; the arrays pack
        // has no appfilter, only a theme_iconpack array.
        Pack pack = new Pack(PACK).add("xml", "appfilter", APPFILTER).drawables("back_a", "back_b", "mask");
        Pack arrays = new Pack("com.example.arrays").add("array", "theme_iconpack", new String[]{"com_example_app"})
                .drawables("com_example_app");
        IOpIconPackHelper helper = helper(true);
        helper.loadIconPack(PACK);

        BitmapDrawable back = helper.getIconBackBitmapDrawable(480, 0);
        assertSame(bitmap(pack, "back_a"), back.getBitmap());
        // Indexes 0 and 1 pick img1 and img2; index 2, past the two backs, returns the same object
        // as index 0.
        assertSame(bitmap(pack, "back_b"), helper.getIconBackBitmapDrawable(480, 1).getBitmap());
        assertSame(back, helper.getIconBackBitmapDrawable(480, 2));
        // With a single resolvable mask, index 5 still yields it.
        assertSame(bitmap(pack, "mask"), helper.getIconMaskBitmapDrawable(480, 5).getBitmap());
        // The appfilter has no iconupon element.
        assertNull(helper.getIconUponBitmapDrawable(480, 0));
        // 0.8 comes from the scale factor attribute; the pack without an appfilter later reports
        // 1.
        assertEquals(0.8f, helper.getIconScale(), 0f);
        // A drawable gives 1 here and null gives 0.
        assertEquals(1f, helper.getDrawableNormalizeScale(back), 0f);
        assertEquals(0f, helper.getDrawableNormalizeScale(null), 0f);

        // The same pack again keeps what was built; another pack starts from its own appfilter.
        helper.loadIconPack(PACK);
        // Reloading the current pack keeps the back drawable already built, which assertSame
        // proves.
        assertSame(back, helper.getIconBackBitmapDrawable(480, 0));
        helper.loadIconPack("com.example.arrays");
        assertEquals(1f, helper.getIconScale(), 0f);
        // A pack without an appfilter clears the backs of the previous pack.
        assertNull(helper.getIconBackBitmapDrawable(480, 0));
        // The array entry com_example_app, backed by a drawable of the same name, is what
        // com.example.app resolves to in the arrays pack.
        assertEquals(arrays.id("com_example_app"), helper.getResourceIdFromPackageName("com.example.app"));
    }

    @Test
    public void drawableListKeepsResolvableDrawablesAndDynamicIcons() throws Exception {
        // In this drawable list app_icon resolves and missing does not; of the three dynamic
        // entries only the clock one has both an xml attribute and a resolvable dynamic drawable.
        new Pack(PACK).drawables("app_icon", "clock_bg").add("xml", "drawable", "<resources><item drawable='app_icon'/>"
                + "<item drawable='missing'/><item component='com.example.clock/.Clock' xml='clock_dyn' dynamic_drawable='clock_bg'/>"
                + "<item component='com.example.cal/.Cal' xml='cal_dyn' dynamic_drawable='missing'/>"
                + "<item component='com.example.mail/.Mail' dynamic_drawable='clock_bg'/></resources>");
        // Registered with nothing in it, so loading it later gives no drawable list.
        new Pack("com.example.empty");
        OpIconPackHelper helper = (OpIconPackHelper) helper(true);
        helper.loadIconPack(PACK);

        OpIconPackHelper.IconpackResources res = helper.getIconpackResources();
        // Only the resolvable plain item stays; the dynamic entries do not appear among the
        // drawable names.
        assertArrayEquals(new String[]{"app_icon"}, res.drawableResources);
        assertEquals(1, res.dynamicIconResourceMap.size());
        // The key uses the full class name, so the short .Clock is expanded against its package.
        OpIconPackHelper.DynamicIconResource clock = res.dynamicIconResourceMap.get(
                new ComponentName("com.example.clock", "com.example.clock.Clock"));
        assertEquals("clock_dyn", clock.xmlResource);
        assertEquals("clock_bg", clock.drawableResource);
        // A second call returns the cached object rather than a new one.
        assertSame(res, helper.getIconpackResources());

        helper.loadIconPack("com.example.empty");
        // Loading another pack drops the old list, and the empty pack has none to offer.
        assertNull(helper.getIconpackResources());
    }
}
