/*
 * Exercises the software force-dark manager through its interface. It checks how text, fill,
 * vector and filter colours are remapped in dark mode, and how area, shader, bitmap and nine-patch
 * draws get a shared preset colour filter chosen by the content's class. It also checks how paint
 * state is snapshot and restored around processing. setUp overrides a system property before
 * querying the manager, and small helpers build paints, square bitmaps with a transparent left
 * band, SRC_IN PorterDuff filters and origin-anchored rectangles used as draw bounds.
 */
package com.ixlalor.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OpSWForceDarkHelperTest {
    private IOpForceDarkManager manager;

    @Before
    public void setUp() {
        // Overridden before the manager is queried, so the property already holds this value when
        // the manager is created.
        ShadowSystemProperties.override("ro.ixlalor.features", "236");
        // The manager comes from queryInterface and is cast to IOpForceDarkManager; every test
        // reaches the code under test through this field.
        manager = (IOpForceDarkManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_FORCE_DARK_MANAGER);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Builds a size×size ARGB_8888 bitmap filled with color, whose first transparentColumns
     * columns in every row are clear; bitmap(20, black, 10) gives a 20×20 image with a clear left
     * half and an opaque black right half, the icon-like shape the tests use.
     */
    private static Bitmap bitmap(int size, int color, int transparentColumns) {
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, color);
        for (int y = 0; y < size; y++) {
            // Row y starts at index y*size in the row-major array, so this clears columns 0 to
            // transparentColumns-1 of that row; with 0 it clears nothing.
            Arrays.fill(pixels, y * size, y * size + transparentColumns, Color.TRANSPARENT);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The stride equals size because the array holds rows back to back with no padding.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    private static PorterDuffColorFilter filter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private static RectF rect(float w, float h) {
        return new RectF(0, 0, w, h);
    }

    /**
     * Returns the colour the manager leaves on a fresh paint after the text hook, so one text
     * mapping can be asserted in one call; dark is passed straight through.
     */
    private int textColor(int color, boolean dark) {
        Paint paint = paint(color);
        manager.changePaintWhenDrawText(paint, dark);
        return paint.getColor();
    }

    @Test
    public void colorsTurnDarkOrLightByTheirClass() {
        // In dark mode black text becomes 0xFFDFDFDF and mid gray 0xFF808080 becomes 0xFFAEAEAE,
        // while white and saturated red are left as they are; with dark false, black stays black.
        assertEquals(0xFFDFDFDF, textColor(0xFF000000, true));
        assertEquals(0xFFAEAEAE, textColor(0xFF808080, true));
        assertEquals(0xFFFFFFFF, textColor(0xFFFFFFFF, true));
        assertEquals(0xFFFF0000, textColor(0xFFFF0000, true));
        assertEquals(0xFF000000, textColor(0xFF000000, false));

        // Draw colours go the other way: white becomes 0xFF1B1B1C in dark mode, black is kept, and
        // nothing changes when dark is false.
        assertEquals(0xFF1B1B1C, manager.changeWhenDrawColor(0xFFFFFFFF, true));
        assertEquals(0xFF000000, manager.changeWhenDrawColor(0xFF000000, true));
        assertEquals(0xFFFFFFFF, manager.changeWhenDrawColor(0xFFFFFFFF, false));
        // Vector colours lighten black to the same gray as text and dim pure red to 0xFFCC0000.
        assertEquals(0xFFDFDFDF, manager.getVectorColor(0xFF000000));
        assertEquals(0xFFCC0000, manager.getVectorColor(0xFFFF0000));

        int[] colors = {0xFFFFFFFF, 0xFFFF0000, 0xFF000000};
        // Each entry maps as in the single-colour calls; the next assertion shows the input array
        // itself is left unchanged, so a new array is returned.
        assertArrayEquals(new int[]{0xFF1B1B1C, 0xFFCC0000, 0xFF000000}, manager.getDarkModeColors(colors));
        assertArrayEquals(new int[]{0xFFFFFFFF, 0xFFFF0000, 0xFF000000}, colors);
        assertEquals(0xFF1B3B3C, manager.getDarkModeColor(0xFFFFC8C8));

        PorterDuffColorFilter black = filter(0xFF000000);
        // The filter object's own colour is rewritten in place, here with the same result the text
        // mapping gives for black.
        manager.changeColorFilterInDarkMode(black);
        assertEquals(0xFFDFDFDF, black.getColor());
    }

    @Test
    public void areasAreRemappedLinesFilteredAndShadersHandedOn() {
        Paint fill = paint(0xFFFFFFFF);
        // A large white fill is recoloured on the paint itself, to 0xFF1B1B1B, one step off the
        // 0xFF1B1B1C that changeWhenDrawColor returns.
        manager.changePaintWhenDrawArea(fill, rect(500, 500));
        assertEquals(0xFF1B1B1B, fill.getColor());

        Paint whiteLine = paint(0xFFFFFFFF);
        // A 500×2 or 2×500 area is treated as a line: the paint gets a shared preset filter
        // instead of a new colour, the darkening one for white and the whitening one for black,
        // compared by identity.
        manager.changePaintWhenDrawArea(whiteLine, rect(500, 2));
        assertSame(OpSWForceDarkHelper.TRANSFORM_TO_MORE_DARKEN_FILTER, whiteLine.getColorFilter());
        Paint blackLine = paint(0xFF000000);
        manager.changePaintWhenDrawArea(blackLine, rect(2, 500));
        assertSame(OpSWForceDarkHelper.TRANSFORM_TO_WHITE_FILTER, blackLine.getColorFilter());

        Paint filtered = paint(0xFFFFFFFF);
        PorterDuffColorFilter white = filter(0xFFFFFFFF);
        filtered.setColorFilter(white);
        // With a PorterDuff filter already on the paint, the filter's colour is darkened in place
        // and the paint colour stays white.
        manager.changePaintWhenDrawArea(filtered, rect(500, 500));
        assertEquals(0xFF1B1B1C, white.getColor());
        assertEquals(0xFFFFFFFF, filtered.getColor());

        Paint gradient = paint(0xFFFFFFFF);
        Shader shader = new LinearGradient(0, 0, 1, 1, 0xFFFF0000, 0xFF0000FF, Shader.TileMode.CLAMP);
        // A shader flagged colorful stays on the paint, and the normal darkening filter is added
        // alongside it.
        shader.setColorfulShader(true);
        gradient.setShader(shader);
        manager.changePaintWhenDrawArea(gradient, rect(500, 500));
        assertSame(shader, gradient.getShader());
        assertSame(OpSWForceDarkHelper.TRANSFORM_TO_NORMAL_DARKEN_FILTER, gradient.getColorFilter());

        Paint bitmapShader = paint(0xFFFFFFFF);
        Bitmap icon = bitmap(20, 0xFF000000, 10);
        bitmapShader.setShader(new BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a BitmapShader the wrapped bitmap is classified, here as FOREGROUND_BLACK, and the
        // paint gets the whitening filter, as when the same bitmap is drawn directly.
        manager.changePaintWhenDrawArea(bitmapShader, rect(20, 20));
        assertEquals(OpSWForceDarkHelper.FOREGROUND_BLACK, icon.getColorState());
        assertSame(OpSWForceDarkHelper.TRANSFORM_TO_WHITE_FILTER, bitmapShader.getColorFilter());
    }

    @Test
    public void bitmapsAreClassifiedOnceAndFilteredByTheirClass() {
        Paint icon = new Paint();
        Bitmap blackIcon = bitmap(20, 0xFF000000, 10);
        // The half-clear black icon drawn at its own size gets state 5, the same class the shader
        // test names FOREGROUND_BLACK, is marked calculated, and gets the whitening filter.
        manager.changePaintWhenDrawBitmap(icon, blackIcon, rect(20, 20));
        assertEquals(5, blackIcon.getColorState());
        assertTrue(blackIcon.hasCalculatedColor());
        assertSame(OpSWForceDarkHelper.TRANSFORM_TO_WHITE_FILTER, icon.getColorFilter());

        Paint background = new Paint();
        Bitmap white = bitmap(100, 0xFFFFFFFF, 0);
        // Marked as an asset source, a 100×100 white bitmap is classified as state 1 and gets the
        // black filter; without that flag a bitmap this size is skipped.
        white.setIsAssetSource(true);
        manager.changePaintWhenDrawBitmap(background, white, rect(100, 100));
        assertEquals(1, white.getColorState());
        assertSame(OpSWForceDarkHelper.TRANSFORM_TO_BLACK_FILTER, background.getColorFilter());
        // The class is cached: a white PorterDuff filter on a later draw gets darkened in place.
        Paint filtered = new Paint();
        PorterDuffColorFilter whiteFilter = filter(0xFFFFFFFF);
        filtered.setColorFilter(whiteFilter);
        // At 300×300 the cached state 1 still applies, and because the paint has its own
        // PorterDuff filter, that filter is kept and recoloured to 0xFF1B1B1C rather than
        // replaced.
        manager.changePaintWhenDrawBitmap(filtered, white, rect(300, 300));
        assertSame(whiteFilter, filtered.getColorFilter());
        assertEquals(0xFF1B1B1C, whiteFilter.getColor());

        Paint colorful = new Paint();
        Bitmap red = bitmap(40, 0xFFFF0000, 0);
        // Opaque red is classed as state 4 and given no filter, so colourful images are drawn
        // unchanged.
        manager.changePaintWhenDrawBitmap(colorful, red, rect(40, 40));
        assertEquals(4, red.getColorState());
        assertNull(colorful.getColorFilter());

        // A nine patch is handled at any size.
        Paint patch = new Paint();
        Bitmap whitePatch = bitmap(100, 0xFFFFFFFF, 0);
        // A null chunk is passed to NinePatch; the patch's bitmap is classified and the paint gets
        // the black filter even at 500×500 bounds.
        manager.changePaintWhenDrawPatch(new NinePatch(whitePatch, null), patch, rect(500, 500));
        assertEquals(1, whitePatch.getColorState());
        assertSame(OpSWForceDarkHelper.TRANSFORM_TO_BLACK_FILTER, patch.getColorFilter());
    }

    @Test
    public void bitmapsOutsideTheRulesAreLeftAlone() {
        Paint paint = new Paint();
        Bitmap large = bitmap(100, 0xFFFFFFFF, 0);
        // A 100×100 bitmap without the asset flag is not classified.
        manager.changePaintWhenDrawBitmap(paint, large, rect(100, 100));
        assertFalse(large.hasCalculatedColor());
        // A null paint or a null bitmap must return without throwing; nothing else is asserted for
        // them.
        manager.changePaintWhenDrawBitmap(null, large, rect(10, 10));
        manager.changePaintWhenDrawBitmap(paint, null, rect(10, 10));
        Bitmap recycled = bitmap(20, 0xFF000000, 10);
        // A recycled bitmap is left unclassified.
        recycled.recycle();
        manager.changePaintWhenDrawBitmap(paint, recycled, rect(20, 20));
        assertFalse(recycled.hasCalculatedColor());
        Bitmap hardware = bitmap(20, 0xFF000000, 10).copy(Bitmap.Config.HARDWARE, false);
        // The hardware copy is marked calculated yet left at state 0, and after all four calls the
        // shared paint still has no filter.
        manager.changePaintWhenDrawBitmap(paint, hardware, rect(20, 20));
        assertTrue(hardware.hasCalculatedColor());
        assertEquals(0, hardware.getColorState());
        assertNull(paint.getColorFilter());
    }

    @Test
    public void paintIsSnapshotAndRestoredAroundProcessing() {
        Paint paint = paint(0xFF000000);
        PorterDuffColorFilter filter = filter(0xFF000000);
        paint.setColorFilter(filter);
        // The snapshot is taken before any change; the filter and text calls then alter both the
        // paint colour and the filter object's colour.
        RealPaintState state = manager.getRealPaintState(paint, true);
        manager.changeColorFilterInDarkMode(paint.getColorFilter());
        manager.changePaintWhenDrawText(paint, true);
        assertEquals(0xFFDFDFDF, paint.getColor());
        assertEquals(0xFFDFDFDF, filter.getColor());

        // Restoring brings back the paint colour, the same filter object and that filter's
        // original colour, so both edits are undone.
        manager.resetRealPaintIfNeed(paint, state, true);
        assertEquals(0xFF000000, paint.getColor());
        assertSame(filter, paint.getColorFilter());
        assertEquals(0xFF000000, filter.getColor());
        // The given colour is set directly on the paint, here with dark false.
        manager.resetPaintAfterDrawText(paint, 0xFF123456, false);
        assertEquals(0xFF123456, paint.getColor());

        // No snapshot is taken when dark is false or the paint is null, and resetting with dark
        // false leaves the paint unchanged even with a valid state.
        assertNull(manager.getRealPaintState(paint, false));
        assertNull(manager.getRealPaintState(null, true));
        manager.resetRealPaintIfNeed(paint, state, false);
        assertEquals(0xFF123456, paint.getColor());
    }

    @Test
    public void canvasIsMarkedForSoftwareProcessing() {
        Canvas canvas = new Canvas();
        // The value 1 is stored on the canvas; a null canvas must be ignored without throwing.
        manager.opSetCanvasSWProcessEnable(canvas, 1);
        assertEquals(1, canvas.getOpSWForceDarkEnable());
        manager.opSetCanvasSWProcessEnable(null, 1);
    }
}
