/*
 * Shared helpers for the wallpaper tests. One gets the wallpaper helper through the context's
 * interface query after listing its feature in the property. One builds small single-colour PNGs
 * with ImageIO. The asserts check that a stream or bitmap is a 4x4 image of one colour by sampling
 * two opposite corners.
 */
package com.ixlalor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.robolectric.shadows.ShadowSystemProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/** What the wallpaper tests share: the registry's helper, 4x4 images and the placeholder data key. */
final class WallpaperTests {
    /**
     * Opaque mid-gray in ARGB: the image the tests expect whenever no package wallpaper applies.
     */
    static final int GRAY = 0xFF808080;

    private WallpaperTests() {
    }

    /** The helper as the framework gets it (feature 149 on). */
    static IOpWallpaperHelper helper() {
        // Set on every call, before the query, so the helper is obtained with feature 149 listed
        // whatever an earlier test left in the property.
        ShadowSystemProperties.override("ro.ixlalor.features", "149");
        return (IOpWallpaperHelper) new OneplusContextImpl().queryInterface(EType.ONEPLUS_WALLPAPER_HELPER);
    }

    /** A 4x4 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so the PNG decodes fully opaque; callers pass
        // 0xRRGGBB and compare against 0xFF followed by those six digits.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // i walks the 16 pixels row by row, with x = i % 4 and y = i / 4, so i = 6 sets pixel (2,
        // 1).
        for (int i = 0; i < 16; i++) {
            image.setRGB(i % 4, i / 4, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Encrypts like raw/wp_sw: AES/CBC/PKCS5Padding, zero IV, the data key 00 01 .. 1f that raw/wp_kek holds. */
    static byte[] encrypt(byte[] data) throws Exception {
        byte[] key = new byte[32];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    static void assertSolid(int argb, InputStream stream) throws IOException {
        assertNotNull(stream);
        // The null check comes first, so a missing stream fails as an assertion rather than inside
        // decodeStream; try-with-resources then closes the caller's stream after decoding.
        try (InputStream in = stream) {
            assertSolid(argb, BitmapFactory.decodeStream(in));
        }
    }

    static void assertSolid(int argb, Bitmap bitmap) {
        assertEquals(4, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        // Compared as hex text, so a failure shows two readable ARGB values; only the corners
        // (0,0) and (3,3) are checked.
        assertEquals(Integer.toHexString(argb), Integer.toHexString(bitmap.getPixel(0, 0)));
        assertEquals(Integer.toHexString(argb), Integer.toHexString(bitmap.getPixel(3, 3)));
    }
}
