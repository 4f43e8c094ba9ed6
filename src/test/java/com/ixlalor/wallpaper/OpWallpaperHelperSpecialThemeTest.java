/*
 * Checks the default wallpaper chosen by the customisation flag property on project 16859, and
 * that the back-cover property has no effect on this project.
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

/** Project 16859, read once per JVM (the wallpaper execution forks one JVM per test class). */
@RunWith(RobolectricTestRunner.class)
public class OpWallpaperHelperSpecialThemeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setProject() {
        ShadowSystemProperties.override("ro.boot.project_name", "16859");
    }

    @Test
    public void specialThemeFlagGivesTheDecryptedWallpaper() throws Exception {
        // Flag 2 yields the decrypted special wallpaper, a solid 0xFF00FFFF image.
        ShadowSystemProperties.override("ro.boot.cust_flag", "2");

        assertSolid(0xFF00FFFF, helper().openDefaultWallpaper(context));
    }

    @Test
    public void flagsOfThisProjectAndNoBackCover() throws Exception {
        ShadowSystemProperties.override("ro.boot.cust_flag", "1");
        // Flag 1 yields a solid 0xFF00FF00 image.
        assertSolid(0xFF00FF00, helper().openDefaultWallpaper(context));

        // 3 and 6 belong to the other projects; this project never has a back cover.
        ShadowSystemProperties.override("ro.boot.cust_flag", "3");
        // Even with the cover colour that gives a bundled wallpaper on project 17819, this project
        // falls back to GRAY.
        ShadowSystemProperties.override("ro.boot.back_cover_color", "fff6f7f7");
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
    }
}
