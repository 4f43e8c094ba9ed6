/*
 * Checks the helper with no project set: the plain default, the per-user keyguard wallpaper setup,
 * and wallpapers read from fixed files under /op1/wallpaper for flags 3 and 6. write records every
 * directory it creates along with the file, and removeFiles deletes them after each test so each
 * test starts without those paths.
 */
package com.ixlalor.wallpaper;

import static com.ixlalor.wallpaper.WallpaperTests.GRAY;
import static com.ixlalor.wallpaper.WallpaperTests.assertSolid;
import static com.ixlalor.wallpaper.WallpaperTests.encrypt;
import static com.ixlalor.wallpaper.WallpaperTests.helper;
import static com.ixlalor.wallpaper.WallpaperTests.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** No project set, read once per JVM (the wallpaper execution forks one JVM per test class). */
@RunWith(RobolectricTestRunner.class)
public class OpWallpaperHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds created directories ahead of files, outer before inner; reversing it deletes each file
     * before its directory and inner directories before outer ones, because File.delete fails on a
     * non-empty directory.
     */
    private final List<File> made = new ArrayList<>();

    @After
    public void removeFiles() {
        Collections.reverse(made);
        for (File f : made) {
            f.delete();
        }
    }

    private void write(String path, byte[] data) throws Exception {
        File file = new File(path);
        // Walks up from the parent until an existing directory, inserting each missing one at the
        // front so outer ones end up first; the root always exists, so the loop ends.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            made.add(0, dir);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        made.add(file);
    }

    @Test
    public void nothingSetGivesTheDefaultWallpaper() throws Exception {
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
    }

    @Test
    public void keyguardWallpaperIsSetUpOncePerUser() {
        WallpaperManager wm = context.getSystemService(WallpaperManager.class);

        // Setup for user 10 puts the default wallpaper on the lock screen and sets
        // migrate_lockscreen_wallpaper to 1 for that user only; user 0 still reads the default 0.
        helper().setupDefaultKeyguardWallpaper(context, 10);

        assertSolid(GRAY, shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals(1, Settings.System.getIntForUser(context.getContentResolver(), "migrate_lockscreen_wallpaper", 0, 10));
        assertEquals(0, Settings.System.getIntForUser(context.getContentResolver(), "migrate_lockscreen_wallpaper", 0, 0));
    }

    @Test
    public void secondSetupForAUserChangesNothing() throws Exception {
        WallpaperManager wm = context.getSystemService(WallpaperManager.class);
        helper().setupDefaultKeyguardWallpaper(context, 10);
        Bitmap own = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        own.eraseColor(0xFF0000FF);
        // A blue lock wallpaper is set after the first setup, so the second call for the same user
        // is expected to leave it in place.
        wm.setBitmap(own, null, true, WallpaperManager.FLAG_LOCK);

        helper().setupDefaultKeyguardWallpaper(context, 10);

        assertSolid(0xFF0000FF, shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void fixedPathFilesServeTheirCustomizationsOrFallThrough() throws Exception {
        // With flag 3 and no file the default is used; a plain PNG at the .jpg path is also
        // ignored, and only the encrypted form is opened, decoding to orange.
        ShadowSystemProperties.override("ro.boot.cust_flag", "3");
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        write("/op1/wallpaper/wp00001.jpg", png(0xFFA500));
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        write("/op1/wallpaper/wp00001.jpg", encrypt(png(0xFFA500)));
        assertSolid(0xFFFFA500, helper().openDefaultWallpaper(context));

        // Flag 6 reads the .png path instead and serves its bytes unchanged, so the check is byte
        // for byte rather than by colour.
        ShadowSystemProperties.override("ro.boot.cust_flag", "6");
        assertSolid(GRAY, helper().openDefaultWallpaper(context));
        byte[] stored = png(0x008080);
        write("/op1/wallpaper/wp00001.png", stored);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = helper().openDefaultWallpaper(context)) {
            // Copies the stream in 256-byte chunks until read returns -1; try-with-resources
            // closes it afterwards.
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) != -1; ) {
                read.write(buffer, 0, n);
            }
        }
        assertArrayEquals(stored, read.toByteArray());
    }
}
