/*
 * Checks that the wallpaper helper's default wallpaper comes from a separately installed resources
 * package when that package holds a back-cover config naming a drawable for the current back-cover
 * property, and that it is the gray image in every other case. Each test installs a bare
 * PackageInfo into Robolectric's package manager and registers a Resources subclass for it. The
 * test then fills that subclass with named raw files, which the helper resolves through
 * getIdentifier and opens through openRawResource.
 */
package com.ixlalor.wallpaper;

import static com.ixlalor.wallpaper.WallpaperTests.GRAY;
import static com.ixlalor.wallpaper.WallpaperTests.assertSolid;
import static com.ixlalor.wallpaper.WallpaperTests.helper;
import static com.ixlalor.wallpaper.WallpaperTests.png;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Back cover ff49484d (OPGY), read once per JVM (the wallpaper execution forks one JVM per test class). */
@RunWith(RobolectricTestRunner.class)
public class OpWallpaperResReaderTest {
    private static final String PKG = "net.ixlalor.wallpaperresources";

    private final Context context = RuntimeEnvironment.getApplication();

    /** The resources package's resources: full names ("pkg:type/entry") of raw files. */
    private static final class PackageResources extends Resources {
        /**
         * names and files are parallel lists, so the name at index i is served from the bytes at
         * index i; tests that replace a file with files.set(0, ...) rely on the config having been
         * put first.
         */
        final List<String> names = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();

        PackageResources(Resources app) {
            super(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
        }

        void put(String name, byte[] data) {
            names.add(name);
            files.add(data);
        }

        @Override
        public int getIdentifier(String name, String defType, String defPackage) {
            // With a type given, the key is rebuilt as pkg:type/entry; with defType null the name
            // is taken as already full. The identifier is the list index plus one, so an unknown
            // name gives -1 + 1 = 0, the value Resources uses for not found.
            String full = defType == null ? name : defPackage + ":" + defType + "/" + name;
            return names.indexOf(full) + 1;
        }

        @Override
        public InputStream openRawResource(int id) {
            // Maps an identifier back to its index, so it only works for ids that getIdentifier
            // returned for a known name; id 0 would index -1 and throw.
            return new ByteArrayInputStream(files.get(id - 1));
        }
    }

    @Before
    public void setColour() {
        // Runs before each test, so both tests see the same cover value; with it, the config key
        // the helper accepts is "opgy" and not "lch", as the tests below show.
        ShadowSystemProperties.override("ro.boot.back_cover_color", "ff49484d");
    }

    private PackageResources install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(context.getPackageManager()).installPackage(info);
        PackageResources res = new PackageResources(context.getResources());
        // ShadowPackageManager.resources is a static map keyed by package name, from which the
        // shadow package manager hands out that package's Resources.
        ShadowPackageManager.resources.put(PKG, res);
        return res;
    }

    private static byte[] config(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void resourcesPackageServesTheBackCoverWallpaper() throws Exception {
        PackageResources res = install();
        // The config value is a full pkg:type/entry name, which getIdentifier above matches as it
        // stands when called with a null type.
        res.put(PKG + ":raw/config_back_cover", config("{\"opgy\":\"" + PKG + ":drawable/wp_opgy\"}"));
        res.put(PKG + ":drawable/wp_opgy", png(0xFFA500));

        // png(0xFFA500) writes an image without alpha, so the decoded pixel is opaque and reads
        // back as ARGB 0xFFFFA500.
        assertSolid(0xFFFFA500, helper().openDefaultWallpaper(context));
    }

    @Test
    public void eachMissingPartOfThePackageFallsThrough() throws Exception {
        // No package, then a package without config, a config without this cover, a short name, bad JSON.
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        PackageResources res = install();
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        // The config exists but is keyed "lch", so it has no entry for this cover, even though the
        // drawable it names is present.
        res.put(PKG + ":raw/config_back_cover", config("{\"lch\":\"" + PKG + ":drawable/wp_opgy\"}"));
        res.put(PKG + ":drawable/wp_opgy", png(0xFFA500));
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        // Index 0 is the config put first above; its value is now a bare entry name with no
        // package or type, and the helper still gives gray.
        res.files.set(0, config("{\"opgy\":\"wp_opgy\"}"));
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        // Truncated JSON: the parse failure must not escape the helper, which still returns the
        // gray image.
        res.files.set(0, config("{\"opgy\":"));
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
    }
}
