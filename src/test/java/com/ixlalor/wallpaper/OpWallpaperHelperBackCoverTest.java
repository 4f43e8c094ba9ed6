/*
 * Checks which default wallpaper the helper opens on project 17819 for a given back-cover colour
 * property. The shared WallpaperTests helpers compare the opened stream with a solid colour, with
 * GRAY standing for the plain default.
 */
package com.ixlalor.wallpaper;

import static com.ixlalor.wallpaper.WallpaperTests.GRAY;
import static com.ixlalor.wallpaper.WallpaperTests.assertSolid;
import static com.ixlalor.wallpaper.WallpaperTests.helper;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** Project 17819, read once per JVM (the wallpaper execution forks one JVM per test class). */
@RunWith(RobolectricTestRunner.class)
public class OpWallpaperHelperBackCoverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setProject() {
        // The project is set before each test, and the colour property is set inside each test
        // before the helper is called.
        ShadowSystemProperties.override("ro.boot.project_name", "17819");
    }

    @Test
    public void backCoverColourGivesItsBundledWallpaper() throws Exception {
        ShadowSystemProperties.override("ro.boot.back_cover_color", "fff6f7f7");

        // A known cover colour opens its bundled wallpaper, here a solid 0xFFFFFF00 image.
        assertSolid(0xFFFFFF00, helper().openDefaultWallpaper(context));
    }

    @Test
    public void colourIsReadInAnyCaseOnEachCall() throws Exception {
        // Uppercase hex is accepted, and because this test changes the property between calls,
        // each call must read it again.
        ShadowSystemProperties.override("ro.boot.back_cover_color", "FF3D3740");
        assertSolid(0xFF800080, helper().openDefaultWallpaper(context));

        // A special colour has no bundled drawable; an unknown one has no cover.
        ShadowSystemProperties.override("ro.boot.back_cover_color", "ff49484d");
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        ShadowSystemProperties.override("ro.boot.back_cover_color", "ff000000");
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
    }
}
