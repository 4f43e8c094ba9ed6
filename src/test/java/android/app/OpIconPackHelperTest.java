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
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OpIconPackHelperTest {
    private static final String APPFILTER = "<resources><iconback img1=\"iconback_a\" img2=\"iconback_b\"/>"
            + "<iconmask img1=\"iconmask\" img2=\"no_such_mask\"/><scale factor=\"0.8\"/>"
            + "<item component=\"ComponentInfo{com.example.app/com.example.app.Main}\" drawable=\"app_icon\"/>"
            + "<group><ITEM component=\"ComponentInfo{com.example.set/com.example.set.A}\" drawable=\"settings\"/></group>"
            + "<item component=\"ComponentInfo{com.example.set/com.example.set.B}\" drawable=\"settings2\"/>"
            + "<item component=\"com.example.bad/com.example.bad.A\" drawable=\"app_icon\"/>"
            + "<item component=\"ComponentInfo{com.example.nodrawable/com.example.nodrawable.A}\"/></resources>";

    private final Map<String, Pack> packs = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed icon pack: its resources by type and name. */
    private class Pack extends Resources {
        final String pkg;
        final Map<String, Integer> ids = new HashMap<>();
        final Map<Integer, Object> values = new HashMap<>();

        Pack(String pkg) {
            super(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
            this.pkg = pkg;
            packs.put(pkg, this);
        }

        Pack add(String type, String name, Object value) {
            int id = 0x7f010000 + ids.size();
            ids.put(type + "/" + name, id);
            values.put(id, value);
            return this;
        }

        Object get(String type, String name) {
            return values.get(ids.get(type + "/" + name));
        }

        @Override
        public int getIdentifier(String name, String type, String defPackage) {
            Integer id = ids.get(type + "/" + name);
            return id == null || !pkg.equals(defPackage) ? 0 : id;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader((String) values.get(id)));
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (proxy, m, args) -> m.getName().equals("close") ? null
                                : XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(parser, args));
            } catch (Exception e) {
                throw new NotFoundException(e.toString());
            }
        }

        @Override
        public Drawable getDrawableForDensity(int id, int density) {
            return (Drawable) values.get(id);
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            return (Drawable) values.get(id);
        }

        @Override
        public String[] getStringArray(int id) {
            return (String[]) values.get(id);
        }
    }

    private static BitmapDrawable drawable() {
        return new BitmapDrawable(null, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
    }

    private Pack themedPack() {
        return new Pack("com.example.iconpack").add("xml", "appfilter", APPFILTER).add("drawable", "app_icon", drawable())
                .add("drawable", "settings", drawable()).add("drawable", "settings2", drawable())
                .add("drawable", "iconback_a", drawable()).add("drawable", "iconback_b", drawable())
                .add("drawable", "iconmask", drawable());
    }

    private IOpIconPackHelper helper(boolean withContext) {
        IOpIconPackHelper helper = (IOpIconPackHelper) new OneplusContextImpl().queryInterface(EType.ONEPLUS_ICONPACK);
        if (withContext) {
            helper.setContext(new ContextWrapper(app) {
                @Override
                public Context createPackageContext(String packageName, int flags) {
                    Pack pack = packs.get(packageName);
                    return new ContextWrapper(app) {
                        @Override
                        public Resources getResources() {
                            return pack;
                        }
                    };
                }
            });
        }
        return helper;
    }

    private static Bitmap bitmap(Object drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void appfilterGivesEachPackageItsIcon() throws Exception {
        Pack pack = themedPack();
        IOpIconPackHelper helper = helper(true);
        helper.loadIconPack("com.example.iconpack");

        assertTrue(helper.isIconPackLoaded());
        assertEquals("com.example.iconpack", helper.getIconPackPkg());
        assertEquals(pack.getIdentifier("app_icon", "drawable", "com.example.iconpack"), helper.getResourceIdFromPackageName("com.example.app"));
        assertEquals(pack.getIdentifier("settings2", "drawable", "com.example.iconpack"), helper.getResourceIdFromPackageName("com.example.set"));
        assertEquals(0, helper.getResourceIdFromPackageName("x.y"));
        assertEquals(0, helper.getResourceIdFromPackageName("com.example.bad"));
        assertEquals(0, helper.getResourceIdFromPackageName("com.example.nodrawable"));
        assertSame(pack.get("drawable", "app_icon"), helper.getDrawableFromPackagename("com.example.app"));
        assertSame(pack.get("drawable", "settings"), helper.getDrawable("settings", 480));
    }

    @Test
    public void unthemedIconsGetTheLayersAndScaleOfTheLoadedPack() throws Exception {
        Pack pack = themedPack();
        new Pack("com.example.arrays").add("array", "theme_iconpack", new String[]{"com_example_app"})
                .add("drawable", "com_example_app", drawable());
        IOpIconPackHelper helper = helper(true);
        helper.loadIconPack("com.example.iconpack");

        BitmapDrawable back = helper.getIconBackBitmapDrawable(480, 0);
        assertSame(bitmap(pack.get("drawable", "iconback_a")), bitmap(back));
        assertSame(bitmap(pack.get("drawable", "iconback_b")), bitmap(helper.getIconBackBitmapDrawable(480, 1)));
        assertSame(back, helper.getIconBackBitmapDrawable(480, 2));
        assertSame(bitmap(pack.get("drawable", "iconmask")), bitmap(helper.getIconMaskBitmapDrawable(480, 5)));
        assertNull(helper.getIconUponBitmapDrawable(480, 0));
        assertEquals(0.8f, helper.getIconScale(), 0f);
        assertEquals(1f, helper.getDrawableNormalizeScale(back), 0f);
        assertEquals(0f, helper.getDrawableNormalizeScale(null), 0f);

        // The same pack again keeps what was built; another pack starts from its own appfilter.
        helper.loadIconPack("com.example.iconpack");
        assertSame(back, helper.getIconBackBitmapDrawable(480, 0));
        helper.loadIconPack("com.example.arrays");
        assertEquals(1f, helper.getIconScale(), 0f);
        assertNull(helper.getIconBackBitmapDrawable(480, 0));
        assertEquals(packs.get("com.example.arrays").getIdentifier("com_example_app", "drawable", "com.example.arrays"),
                helper.getResourceIdFromPackageName("com.example.app"));
    }

    @Test
    public void drawableListKeepsResolvableDrawablesAndDynamicIcons() throws Exception {
        themedPack().add("drawable", "clock_bg", drawable()).add("xml", "drawable", "<resources><item drawable=\"app_icon\"/>"
                + "<item drawable=\"missing\"/><item component=\"com.example.clock/.Clock\" xml=\"clock_dyn\" dynamic_drawable=\"clock_bg\"/>"
                + "<item component=\"com.example.cal/.Cal\" xml=\"cal_dyn\" dynamic_drawable=\"missing\"/>"
                + "<item component=\"com.example.mail/.Mail\" dynamic_drawable=\"clock_bg\"/></resources>");
        new Pack("com.example.empty");
        OpIconPackHelper helper = (OpIconPackHelper) helper(true);
        helper.loadIconPack("com.example.iconpack");

        OpIconPackHelper.IconpackResources res = helper.getIconpackResources();
        assertArrayEquals(new String[]{"app_icon"}, res.drawableResources);
        assertEquals(1, res.dynamicIconResourceMap.size());
        OpIconPackHelper.DynamicIconResource clock = res.dynamicIconResourceMap.get(
                new ComponentName("com.example.clock", "com.example.clock.Clock"));
        assertEquals("clock_dyn", clock.xmlResource);
        assertEquals("clock_bg", clock.drawableResource);
        assertSame(res, helper.getIconpackResources());

        helper.loadIconPack("com.example.empty");
        assertNull(helper.getIconpackResources());
    }

    @Test
    public void nothingIsFoundBeforeAPackIsLoaded() throws Exception {
        themedPack();
        IOpIconPackHelper helper = helper(false);
        helper.loadIconPack("com.example.iconpack");

        assertFalse(helper.isIconPackLoaded());
        assertEquals(0, helper.getResourceIdFromPackageName("com.example.app"));
        assertNull(helper.getDrawableFromPackagename("com.example.app"));
        assertNull(helper.getDrawable("app_icon", 480));
    }
}
