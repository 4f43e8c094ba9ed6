package com.ixlalor.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.android.internal.graphics.ColorUtils;

public class OpSWForceDarkHelper {

    /**
     * Read once at class load. A stable density of 480 dpi gives 3.0, making MAYBE_ICON_AREA_RANGE
     * 240 px and LINE_RANGE 9 px.
     */
    final private static float DP_DENSITY = DisplayMetrics.DENSITY_DEVICE_STABLE / (float) DisplayMetrics.DENSITY_DEFAULT;
    /**
     * The max range of icon view, it used to filter the pure color pic.
     */
    final static float MAYBE_ICON_AREA_RANGE = 80 * DP_DENSITY;
    /**
     * The max range of foreground view.
     */
    final static float FOREGROUND_AREA_RANGE = 50 * DP_DENSITY;
    /**
     * The max range of a bitmap handled like an asset source bitmap.
     */
    final static float ASSET_SOURCE_RANGE = 48 * DP_DENSITY;
    /**
     * The max range of foreground dot icon view.
     */
    final static float FOREGROUND_DOT_WIDTH = 10 * DP_DENSITY;
    final static float FOREGROUND_DOT_HEIGHT = 10 * DP_DENSITY;
    /**
     * The max range of a foreground line.
     */
    final static float LINE_RANGE = 3 * DP_DENSITY;

    /**
     * The bitmap has more white pixel.
     */
    final static int BACKGROUND_WHITE = 1;
    /**
     * The bitmap has more black pixel.
     */
    final static int BACKGROUND_BLACK = 2;
    /**
     * the bitmap has more colorful pixel.
     */
    final static int MOST_COLORFUL = 3;
    /**
     * the bitmap has more alpha pixel and has more colorful pixel at the same time.
     */
    final static int FOREGROUND_COLORFUL = 4;
    /**
     * the foreground icon has more black pixel.
     */
    final static int FOREGROUND_BLACK = 5;
    /**
     * the foreground icon has more white pixel.
     */
    final static int FOREGROUND_WHITE = 6;
    final static int FOREGROUND_GRAY = 7;

    /**
     * Matrices for color transform.
     */
    final static ColorMatrix TRANSFORM_TO_BLACK_MATRIX = new ColorMatrix(
            new float[]{
                    -0.6f, 0, 0, 0, 180,
                    0, -0.6f, 0, 0, 180,
                    0, 0, -0.6f, 0, 181,
                    0, 0, 0, 1, 0
            });
    final static ColorMatrix TRANSFORM_TO_WHITE_MATRIX = new ColorMatrix(
            new float[]{
                    -0.8f, 0, 0, 0, 223,
                    0, -0.8f, 0, 0, 223,
                    0, 0, -0.8f, 0, 223,
                    0, 0, 0, 1, 0
            });
    final static ColorMatrix TRANSFORM_TO_NORMAL_DARKEN_MATRIX = new ColorMatrix(
            new float[]{
                    0.8f, 0, 0, 0, 0,
                    0, 0.8f, 0, 0, 0,
                    0, 0, 0.8f, 0, 0,
                    0, 0, 0, 1, 0
            });
    final static ColorMatrix TRANSFORM_TO_MORE_DARKEN_MATRIX = new ColorMatrix(
            new float[]{
                    0.4f, 0, 0, 0, 0,
                    0, 0.4f, 0, 0, 0,
                    0, 0, 0.4f, 0, 0,
                    0, 0, 0, 1, 0
            });
    final static ColorMatrix TRANSFORM_TO_GRAY_MATRIX = new ColorMatrix(
            new float[]{
                    0.43f, 0, 0, 0, 119,
                    0, 0.43f, 0, 0, 119,
                    0, 0, 0.43f, 0, 119,
                    0, 0, 0, 1, 0
            });
    /**
     * These instances are shared by every paint they are set on, so they must not be changed.
     */
    final static ColorMatrixColorFilter TRANSFORM_TO_BLACK_FILTER = new ColorMatrixColorFilter(TRANSFORM_TO_BLACK_MATRIX);
    final static ColorMatrixColorFilter TRANSFORM_TO_WHITE_FILTER = new ColorMatrixColorFilter(TRANSFORM_TO_WHITE_MATRIX);
    final static ColorMatrixColorFilter TRANSFORM_TO_GRAY_FILTER = new ColorMatrixColorFilter(TRANSFORM_TO_GRAY_MATRIX);
    final static ColorMatrixColorFilter TRANSFORM_TO_NORMAL_DARKEN_FILTER = new ColorMatrixColorFilter(TRANSFORM_TO_NORMAL_DARKEN_MATRIX);
    final static ColorMatrixColorFilter TRANSFORM_TO_MORE_DARKEN_FILTER = new ColorMatrixColorFilter(TRANSFORM_TO_MORE_DARKEN_MATRIX);
    final private static String TAG = "OPFD_SW";

    private final OpForceDarkUtils mUtil;

    /**
     * Check the color is white.
     *
     * @param color the color need to check.
     *
     * @return if the color is white or not.
     */
    static boolean isInWhiteRange(int color) {
        if (Color.red(color) > 185 && Color.green(color) > 185 && Color.blue(color) > 185) {
            return true;
        }
        return false;
    }

    /**
     * Check the color is in white range and it needs alpha info
     *
     * @param color the color need to check.
     *
     * @return if the color is white or not.
     */
    boolean isInWhiteRangeWithAlpha(int color) {
        // Alpha above 48 keeps faint pixels out of the white and black counts.
        if (Color.red(color) > 185 && Color.green(color) > 185 && Color.blue(color) > 185 && Color.alpha(color) > 48) {
            return true;
        }
        return false;
    }

    /**
     * Check the color is in black range and it needs alpha info.
     *
     * @param color the color need to check.
     *
     * @return if the color is black or not.
     */
    boolean isInBlackRangeWithAlpha(int color) {
        if (Color.red(color) < 70 && Color.green(color) < 70 && Color.blue(color) < 70 && Color.alpha(color) > 48) {
            return true;
        }
        return false;
    }

    /**
     * Check the color is black.
     *
     * @param color the color need to check.
     *
     * @return if the color is black or not.
     */
    boolean isInBlackRange(int color) {
        if (Color.red(color) < 70 && Color.green(color) < 70 && Color.blue(color) < 70) {
            return true;
        }
        return false;
    }

    /**
     * Check if the color is colorful in pixel level.
     *
     * @param color the color need to check.
     *
     * @return true if is colorful.
     */
    boolean isColorfulColor(int color) {
        if (Color.alpha(color) == 0) {
            return false;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Grays have saturation 0, so pure white, black or gray is never colorful. Fully
        // transparent colors are rejected before this.
        if (hsv[1] >= 0.2f && hsv[2] >= 0.2f) {
            return true;
        }

        return false;
    }

    /**
     * Check if the pixel color is colorful.
     *
     * @param color          color need to check.
     * @param isMayBeIconArea is may be icon view or not.
     *
     * @return if the pixel color is colorful or not.
     */
    boolean isBitmapColorFulPixel(int color, boolean isMayBeIconArea) {
        if (Color.alpha(color) == 0) {
            return false;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (isMayBeIconArea) {
            // Icon-sized areas use the stricter 0.3 limits, so small icons need clearer color to
            // count as colorful.
            if (hsv[1] >= 0.3f && hsv[2] >= 0.3f) {
                return true;
            }
        } else {
            if (hsv[1] > 0.18f && hsv[2] > 0.18f) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check the text color is colorful.
     *
     * @param color the text color.
     *
     * @return if the text color is colorful.
     */
    boolean isColorfulText(int color) {
        if (Color.alpha(color) == 0) {
            return false;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (hsv[1] >= 0.3f && hsv[2] >= 0.3f) {
            return true;
        }

        return false;
    }

    /**
     * Check if the shader is colorful.
     *
     * @param colors all colors in the shader.
     *
     * @return if the there is any colorful in the list.
     */
    boolean isColorfulShader(int[] colors) {
        for (int c : colors) {
            if (isColorfulColor(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Transform the bitmap color when force dark mode.
     *
     * @param color     the original color.
     * @param matrix the transform matrix.
     *
     * @return the transformed color.
     */
    int transformColor(int color, ColorMatrix matrix) {
        if (null == matrix) return color;
        // Only the diagonal scale and offset of the red, green and blue rows are read (array
        // indices 0/4, 6/9, 12/14). Cross-channel terms and the alpha row are ignored, and alpha
        // is copied unchanged. Results are truncated, not clamped, so a matrix must keep 0..255
        // inside 0..255. Every matrix here does: TRANSFORM_TO_BLACK maps 255 to 27 and 0 to 180.
        float[] mat = matrix.getArray();
        int red = (int) (mat[0] * Color.red(color) + mat[4]);
        int green = (int) (mat[6] * Color.green(color) + mat[9]);
        int blue = (int) (mat[12] * Color.blue(color) + mat[14]);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Check if the view is a dividing line.
     *
     * @return if the view is a dividing line or not.
     */
    boolean isDividingLine(RectF rect) {
        if (rect == null) {
            return false;
        }
        // Either side at most LINE_RANGE is enough, so a long thin horizontal or vertical rect
        // qualifies.
        return rect.width() <= LINE_RANGE || rect.height() <= LINE_RANGE;
    }

    /**
     * Check if the paint is drawing foreground icon stroke.
     *
     * @param paint paint
     *
     * @return if the paint is drawing foreground icon stroke.
     */
    boolean isForeGroundStroke(Paint paint, RectF rect) {
        if (paint.getStyle() == Paint.Style.STROKE) {
            // Stroke width is compared in raw pixels, not scaled by DP_DENSITY like the rect
            // limits. paint must not be null. FILL_AND_STROKE paints fall to the rect checks.
            return paint.getStrokeWidth() < 10;
        }
        return isDividingLine(rect) || isForegroundDot(rect);
    }

    /**
     * Check is foreground icon
     *
     * @param rect the bound of paint.
     *
     * @return if the bound is icon
     */
    boolean isForegroundArea(RectF rect) {
        if (rect == null) {
            return false;
        }
        return rect.width() <= FOREGROUND_AREA_RANGE && rect.height() <= FOREGROUND_AREA_RANGE;
    }

    boolean isMaybeIconArea(RectF rect) {
        if (rect == null) {
            return false;
        }
        return rect.width() <= MAYBE_ICON_AREA_RANGE && rect.height() <= MAYBE_ICON_AREA_RANGE;
    }

    boolean isInAssetSourceBitmapRange(RectF rect) {
        if (rect == null) {
            return false;
        }
        return rect.width() <= ASSET_SOURCE_RANGE && rect.height() <= ASSET_SOURCE_RANGE;
    }

    boolean isForegroundDot(RectF rect) {
        if (rect == null) {
            return false;
        }
        // Strict less-than here, unlike the inclusive area limits.
        return rect.width() < FOREGROUND_DOT_WIDTH && rect.height() < FOREGROUND_DOT_HEIGHT;
    }

    void calculateBitmapColor(Bitmap bitmap, boolean isNinePatch, RectF rect) {
        // The result is cached on the bitmap, so it is computed once from the first rect seen.
        // Later draws of the same bitmap at other sizes reuse that color state.
        if (bitmap == null || bitmap.hasCalculatedColor()) return;
        // Bitmap.getPixel throws on HARDWARE bitmaps, so they are marked as calculated with their
        // color state unchanged. This also stops later draws from retrying.
        if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            bitmap.setHasCalculatedColor(true);
            return;
        }

        int whitePixNum = 0;
        int blackPixNum = 0;
        int colorfulPixNum = 0;
        int alphaPixNum = 0;
        // These two counters are float so the ratios below divide in floating point. With int
        // counters, whitePixNum / total would truncate to 0 or 1.
        float grayPixNum = 0;
        float allPixNum = 0;
        final boolean isForegroundArea = isForegroundArea(rect);
        final boolean isMaybeIconArea = isMaybeIconArea(rect);
        //side length of calculate bitmap, could calculate bitmap by divide these numbers.
        int calculateBitmapHeight = Math.max(1, bitmap.getHeight() / 10);
        int calculateBitmapWidth = Math.max(1, bitmap.getWidth() / 10);
        for (int i = 0; i < bitmap.getWidth(); i = i + calculateBitmapWidth) {
            for (int j = 0; j < bitmap.getHeight(); j = j + calculateBitmapHeight) {
                allPixNum++;
                int pixelColor = bitmap.getPixel(i, j);
                int alpha = Color.alpha(pixelColor);
                // Each sample lands in at most one bucket: transparent first, then colorful, then
                // white, black or gray. Non-colorful samples with alpha 1..48 are counted only in
                // allPixNum. They enter the colorful and alpha denominators but not the
                // white/black/gray one.
                if (alpha == 0) {
                    alphaPixNum++;
                } else if (isBitmapColorFulPixel(pixelColor, isMaybeIconArea)) {
                    //handle color property.
                    colorfulPixNum++;
                } else {
                    // handle white black property.
                    if (isInWhiteRangeWithAlpha(pixelColor)) {
                        whitePixNum++;
                    } else if (isInBlackRangeWithAlpha(pixelColor)) {
                        blackPixNum++;
                    } else if (alpha > 48) {
                        grayPixNum++;
                    }
                }
            }
        }

        // empty bitmap, won't handle.
        if (allPixNum == 0) {
            // allPixNum stays 0 only for a zero width or height; otherwise the loops always take
            // the first sample.
            bitmap.setHasCalculatedColor(true);
            return;
        }

        // White and black shares are taken over non-colorful samples with alpha above 48 only. If
        // that total is 0, the division is 0/0f and gives NaN; the colorful share is also NaN when
        // every sample is transparent. Every comparison with NaN is false, so no threshold flag
        // below is set. grayBitmap is still true when no white or black sample was seen.
        final float whitePixPercent = whitePixNum / (whitePixNum + blackPixNum + grayPixNum);
        final float blackPixPercent = blackPixNum / (whitePixNum + blackPixNum + grayPixNum);
        final float colorfulPixPercent = colorfulPixNum / (allPixNum - alphaPixNum);
        final float alphaPixPercent = alphaPixNum / allPixNum;

        boolean moreWhitePix = whitePixPercent > 0.80f && blackPixPercent <= 0.05;
        boolean moreBlackPix = blackPixPercent > 0.80f && whitePixPercent <= 0.05;
        boolean moreAlphaPix = alphaPixPercent > 0.6f;
        boolean grayBitmap = (blackPixNum == 0 && whitePixNum == 0) || (blackPixPercent >= 0.3f && whitePixPercent >= 0.3f);
        boolean moreBlackPixThanWhitePix = blackPixNum > whitePixNum;

        // Colorful is tested first and wins over every white/black result. Above 8% of the
        // non-transparent samples is enough.
        if (colorfulPixPercent > 0.08f) {
            handleColorful(bitmap, isNinePatch, isMaybeIconArea, colorfulPixPercent, moreWhitePix, moreAlphaPix);
        } else if (!bitmap.isViewSrc() && (bitmap.isAssetSource() || isNinePatch)) {
            // only handle asset source bitmaps or nine patches which are not view src.
            if (isNinePatch) {
                handleNinePatch(bitmap, whitePixPercent, blackPixPercent, moreAlphaPix);
            } else {
                if (isForegroundArea) {
                    handleForegroundIcon(bitmap, moreBlackPixThanWhitePix, whitePixPercent, blackPixPercent, alphaPixPercent, moreWhitePix, grayBitmap);
                } else {
                    handleNormalColor(bitmap, whitePixPercent, blackPixPercent, alphaPixPercent, moreWhitePix, moreBlackPix, grayBitmap);
                }
            }

        } else {
            // View-source bitmaps, and bitmaps that are neither asset sources nor nine patches,
            // can only become FOREGROUND_BLACK. That needs at least 35% transparent samples and
            // mostly black; otherwise their color state is left as it was.
            if (alphaPixPercent >= 0.35f && moreBlackPix) {
                bitmap.setColorState(FOREGROUND_BLACK);
            }
        }

        // Set after classification so a bitmap that matched no branch is not sampled again.
        bitmap.setHasCalculatedColor(true);

        if (OpForceDarkUtils.sDevHighFreqLogEnable) {
            StringBuilder calculateBitmapLog = new StringBuilder();
            calculateBitmapLog.append("SW Calculate Bitmap Color >>>>>>>\n");
            calculateBitmapLog.append("Bm ColorState - ").append(bitmap.getColorState()).append("\n");
            calculateBitmapLog.append("RectF  W - ").append(rect.width()).append(", H - ").append(rect.height()).append("\n");
            calculateBitmapLog.append("Bm W - ").append(bitmap.getWidth()).append(", H - ").append(bitmap.getHeight()).append("\n");
            calculateBitmapLog.append("whitePercent : ").append(whitePixPercent).append("\n");
            calculateBitmapLog.append("alphaPercent : ").append(alphaPixPercent).append("\n");
            calculateBitmapLog.append("colorfulPercent : ").append(colorfulPixPercent).append("\n");
            calculateBitmapLog.append("blackPercent : ").append(blackPixPercent).append("\n");
            calculateBitmapLog.append("isForegroundArea : ").append(isForegroundArea).append("\n");
            calculateBitmapLog.append("isNinePatch : ").append(isNinePatch).append("\n");
            calculateBitmapLog.append("<<<<<<<<\n");
            mUtil.gbtLog(OpForceDarkUtils.LVL.dev_annoying, TAG, calculateBitmapLog.toString());
        }
    }

    /**
     * Handle colorful bitmap.
     *
     * @param bitmap             dstBitmap
     * @param isNinePatch        is drawing nine patch.
     * @param isMaybeIconArea    is may be an icon area
     * @param colorfulPixPercent Percent of colorful pixel.
     * @param moreWhitePix       bitmap has more white pixel.
     * @param moreAlphaPix       bitmap has more alpha pixel.
     */
    void handleColorful(Bitmap bitmap,
                        boolean isNinePatch,
                        boolean isMaybeIconArea,
                        float colorfulPixPercent,
                        boolean moreWhitePix,
                        boolean moreAlphaPix) {
        // A nine patch that is mostly white, with at most 30% colorful samples, is treated as a
        // white background rather than a colorful one.
        if (isNinePatch && moreWhitePix && colorfulPixPercent <= 0.3f) {
            // only handle colorful bitmap with pure white background.
            bitmap.setColorState(BACKGROUND_WHITE);
        } else if (isMaybeIconArea || moreAlphaPix) {
            // handle foreground colorful icon.
            bitmap.setColorState(FOREGROUND_COLORFUL);
        } else {
            // handle other colorful bitmap.
            bitmap.setColorState(MOST_COLORFUL);
        }
    }


    /**
     * Handle CanvasBaseBitmap which should be dealt with by colorFilter
     *
     * @return true if the color filter was handled or is colorful.
     */
    boolean canHandleColorFilterWhenIsBaseCanvas(Paint paint, RectF rect) {
        // Returning true makes the caller stop; false sends it on to its view-source checks. The
        // filter is changed in place, so every paint holding this filter object sees the new
        // color.
        if (!(paint.getColorFilter() instanceof PorterDuffColorFilter)) {
            return false;
        }
        PorterDuffColorFilter filter = (PorterDuffColorFilter) paint.getColorFilter();
        final boolean isMaybeIconArea = isMaybeIconArea(rect);
        int filterColor = filter.getColor();
        // Only the int value 0, fully transparent black, is caught here.
        if (filterColor == 0) {
            // invisible, won't handle.
            return false;
        }
        if (isBitmapColorFulPixel(filterColor, isMaybeIconArea)) {
            // color info is useful, won't handle.
            return true;
        }
        // An opaque black filter color becomes (223, 223, 223).
        if (isMaybeIconArea && isInBlackRange(filterColor)) {
            // Maybe a highlight icon, need to handle.
            filter.setColor(transformColor(filterColor, TRANSFORM_TO_WHITE_MATRIX));
        }

        return true;
    }


    /**
     * Handle normal bitmap, which background is more white, black, or gray, or equal.
     *
     * @param bitmap          dstBitmap
     * @param whitePixPercent Percent of white pixel.
     * @param blackPixPercent Percent of black pixel.
     * @param alphaPixPercent Percent of alpha pixel.
     * @param moreWhitePix    bitmap has more white pixel.
     * @param moreBlackPix    bitmap has more black pixel.
     * @param grayBitmap      bitmap is gray.
     */
    void handleNormalColor(Bitmap bitmap,
                           float whitePixPercent,
                           float blackPixPercent,
                           float alphaPixPercent,
                           boolean moreWhitePix,
                           boolean moreBlackPix,
                           boolean grayBitmap) {
        // The transparent share splits into three bands. Under 25% is treated as a background; 25%
        // to 40% and above 40% as foreground icons. The top band uses plain 80% white or black
        // limits, without the 5% cap on the other color.
        if (alphaPixPercent < 0.25f) {
            //need to handle background color which is more white or more black.
            if (moreWhitePix) {
                bitmap.setColorState(BACKGROUND_WHITE);
            } else if (moreBlackPix) {
                bitmap.setColorState(BACKGROUND_BLACK);
            }
        } else if (alphaPixPercent >= 0.25f && alphaPixPercent <= 0.4f) {
            //need to handle foreground icons which is more white or more black.
            if (moreWhitePix) {
                bitmap.setColorState(FOREGROUND_WHITE);
            } else if (moreBlackPix) {
                bitmap.setColorState(FOREGROUND_BLACK);
            } else if (grayBitmap) {
                bitmap.setColorState(FOREGROUND_GRAY);
            }
        } else if (alphaPixPercent > 0.4f) {
            //need to handle foreground icons which is more white or more black.
            if (whitePixPercent >= 0.80f) {
                bitmap.setColorState(FOREGROUND_WHITE);
            } else if (blackPixPercent >= 0.80f) {
                bitmap.setColorState(FOREGROUND_BLACK);
            } else if (grayBitmap) {
                bitmap.setColorState(FOREGROUND_GRAY);
            }
        }
    }

    /**
     * Handle the foreground icon.
     */
    void handleForegroundIcon(Bitmap bitmap,
                              boolean moreBlackPixThanWhitePix,
                              float whitePixPercent,
                              float blackPixPercent,
                              float alphaPixPercent,
                              boolean moreWhitePix,
                              boolean grayBitmap) {
        // Order matters here. A nearly opaque icon (under 2% transparent) that is 95% one color is
        // a background. A mostly transparent one is white from 50% white samples, otherwise gray
        // is tested before black.
        if (alphaPixPercent < 0.02f && whitePixPercent >= 0.95f) {
            //handle small white background with no alpha.
            bitmap.setColorState(BACKGROUND_WHITE);
        } else if (alphaPixPercent < 0.02f && blackPixPercent >= 0.95f) {
            //handle small black background with no alpha.
            bitmap.setColorState(BACKGROUND_BLACK);
        } else if (alphaPixPercent >= 0.5f) {
            //handle foreground icons which has white or black background.
            if (whitePixPercent >= 0.5f) {
                bitmap.setColorState(FOREGROUND_WHITE);
            } else if (grayBitmap) {
                bitmap.setColorState(FOREGROUND_GRAY);
            } else if (moreBlackPixThanWhitePix) {
                bitmap.setColorState(FOREGROUND_BLACK);
            }
        } else if (alphaPixPercent > 0.1f && moreWhitePix) {
            bitmap.setColorState(FOREGROUND_WHITE);
        } else if (grayBitmap) {
            bitmap.setColorState(FOREGROUND_GRAY);
        } else if (moreBlackPixThanWhitePix) {
            bitmap.setColorState(FOREGROUND_BLACK);
        }
    }

    /**
     * Handle nine patch bitmap.
     *
     * @param bitmap          dstBitmap
     * @param whitePixPercent Percent of white pixel.
     * @param blackPixPercent Percent of black pixel.
     * @param moreAlphaPix    bitmap has more alpha pixel.
     */
    void handleNinePatch(Bitmap bitmap, float whitePixPercent, float blackPixPercent, boolean moreAlphaPix) {
        // need to handle the background.
        if (whitePixPercent > 0.80f) {
            bitmap.setColorState(BACKGROUND_WHITE);
        } else if (moreAlphaPix && blackPixPercent > 0.8f) {
            // Reached only when white is at most 80%. A mostly black patch is a foreground if more
            // than 60% of samples are transparent, a background otherwise.
            bitmap.setColorState(FOREGROUND_BLACK);
        } else if (blackPixPercent > 0.8f) {
            bitmap.setColorState(BACKGROUND_BLACK);
        } else if (whitePixPercent + blackPixPercent > 0.9f && whitePixPercent > blackPixPercent) {
            // Mixed patches count as a white background only when white and black together exceed
            // 90% and white is the larger share.
            bitmap.setColorState(BACKGROUND_WHITE);
        }
    }

    /**
     * Get the vector color in dark mode
     *
     * @param color color
     *
     * @return new Color.
     */
    int getVectorColor(int color) {
        // Colorful colors are dimmed to 80% per channel, and black ones with alpha above 48 turn
        // light. White and gray are returned unchanged; (0, 0, 0) becomes (223, 223, 223).
        if (isColorfulColor(color)) {
            color = transformColor(color, TRANSFORM_TO_NORMAL_DARKEN_MATRIX);
        } else if (isInBlackRangeWithAlpha(color)) {
            // handle black color
            color = transformColor(color, TRANSFORM_TO_WHITE_MATRIX);
        }

        return color;
    }

    /**
     * Only a PorterDuffColorFilter with a black color is changed, in place. Any other filter type
     * or color is left as is.
     */
    void changeColorFilterInDarkMode(ColorFilter colorFilter) {

        if (colorFilter instanceof PorterDuffColorFilter) {
            PorterDuffColorFilter filter = (PorterDuffColorFilter) colorFilter;
            int color = filter.getColor();
            if (isInBlackRange(color)) {
                filter.setColor(transformColor(color, TRANSFORM_TO_WHITE_MATRIX));
            }
        }
    }

    int[] getDarkModeColors(int[] colors) {
        // Works on a copy so the caller's array is not modified; an empty array gives an empty
        // array.
        int[] newColors = colors.clone();
        for (int i = 0; i < colors.length; i++) {
            newColors[i] = getDarkModeColor(newColors[i]);
        }
        return newColors;
    }

    int getDarkModeColor(int color) {
        // White is tested before colorful, so a pale tint is still turned dark. For example, (255,
        // 200, 200) has saturation 0.216 but becomes (27, 60, 61).
        if (isInWhiteRange(color)) {
            return transformColor(color, OpSWForceDarkHelper.TRANSFORM_TO_BLACK_MATRIX);
        } else if (isColorfulColor(color)) {
            return transformColor(color, OpSWForceDarkHelper.TRANSFORM_TO_NORMAL_DARKEN_MATRIX);
        } else {
            return color;
        }
    }

    void handleAreaColor(Paint paint, RectF rect) {
        int color = paint.getColor();
        // Only the int value 0, transparent black, is skipped here.
        if (color == 0) {
            // invisible
            return;
        }
        if (isColorfulColor(color)) {
            // color is colorful, won't handle.
            return;
        }
        // Thin strokes, lines and dots get one of the shared static filters. Larger fills get
        // their color remapped in LAB instead. Gray strokes are left untouched.
        boolean isForeGround = isForeGroundStroke(paint, rect);
        if (isForeGround) {
            // handle the dividing line or foreground stroke.
            if (isInBlackRange(color)) {
                paint.setColorFilter(OpSWForceDarkHelper.TRANSFORM_TO_WHITE_FILTER);
            } else if (isInWhiteRange(color)) {
                // Red 255 under the 0.4 matrix gives 102; red 200 under the 0.8 matrix gives 160.
                // Brighter whites are dimmed harder.
                if (Color.red(color) > 208) {
                    paint.setColorFilter(OpSWForceDarkHelper.TRANSFORM_TO_MORE_DARKEN_FILTER);
                } else {
                    paint.setColorFilter(OpSWForceDarkHelper.TRANSFORM_TO_NORMAL_DARKEN_FILTER);
                }
            }
        } else {
            paint.setColor(makeOnePlusDark(color));
        }
    }


    /**
     * Handle PorterDuffColorFilter.
     *
     * @param porterFilter need to handle the porter duff color filter
     *
     * @return true when the caller should stop here; false only for color 0.
     */
    boolean canHandlePorterDuffColorFilter(PorterDuffColorFilter porterFilter) {
        // Returning true makes the caller skip handleAreaColor. So with any non-zero filter color,
        // only a white filter color is changed and the paint color is left alone. False is
        // returned only for color 0.
        int color = porterFilter.getColor();
        if (color == 0) {
            /// The porter duff color is invisible, won't handle.
            return false;
        }
        if (isColorfulColor(color)) {
            /// The porter duff color is colorful, won't handle.
            return true;
        }
        if (isInWhiteRange(color)) {
            /// The porter duff color is white, handle in drawing bitmap.
            porterFilter.setColor(transformColor(color, TRANSFORM_TO_BLACK_MATRIX));
        }

        return true;
    }


    void changePaintWhenDrawBitmap(Paint paint, Bitmap bitmap, RectF rect) {
        changePaintWhenDrawBitmap(paint, bitmap, rect, false);
    }

    void changePaintWhenDrawPatch(NinePatch patch, Paint paint, RectF rect) {
        changePaintWhenDrawBitmap(paint, patch.getBitmap(), rect, true);
    }

    /**
     * Colorful text (saturation and value at least 0.3) is kept, and black becomes light. White is
     * kept; everything else moves into the light gray range 119..228. For example, (128, 128, 128)
     * becomes (174, 174, 174).
     */
    void changePaintWhenDrawText(Paint paint, boolean isDarkMode) {
        mUtil.gbtLog(OpForceDarkUtils.LVL.dev_annoying, TAG, "changePaintWhenDrawText");
        if (isDarkMode) {
            int color = paint.getColor();
            if (isColorfulText(color)) {
                //do nothing.
            } else if (isInBlackRange(color)) {
                paint.setColor(transformColor(color, TRANSFORM_TO_WHITE_MATRIX));
            } else if (!isInWhiteRange(color)) {
                paint.setColor(transformColor(color, TRANSFORM_TO_GRAY_MATRIX));
            }
        }
    }

    int changeWhenDrawColor(int color, boolean isDarkMode) {
        mUtil.gbtLog(OpForceDarkUtils.LVL.dev_annoying, TAG, "changeWhenDrawColor");
        if (isDarkMode) {
            // Only white colors are darkened: 0xFFFFFFFF becomes (27, 27, 28). Black and gray pass
            // through.
            if (isColorfulColor(color)) {
                //do nothing.
            } else if (isInWhiteRange(color)) {
                color = transformColor(color, TRANSFORM_TO_BLACK_MATRIX);
            }
        }
        return color;
    }

    void changePaintWhenDrawArea(Paint paint, RectF rect) {
        mUtil.gbtLog(OpForceDarkUtils.LVL.dev_annoying, TAG, "changePaintWhenDrawArea");
        // A shader takes priority; when one is present, the paint color and color filter are not
        // examined here.
        Shader shader = paint.getShader();
        if (shader != null) {
            handleShader(paint, rect, shader);
            return;
        }

        ColorFilter colorFilter = paint.getColorFilter();
        if (colorFilter instanceof PorterDuffColorFilter) {
            PorterDuffColorFilter porterFilter = (PorterDuffColorFilter) paint.getColorFilter();
            if (canHandlePorterDuffColorFilter(porterFilter)) {
                return;
            }
        }
        handleAreaColor(paint, rect);

    }

    void handleShader(Paint paint, RectF rect, Shader shader) {
        if (shader instanceof BitmapShader) {
            BitmapShader bitmapShader = (BitmapShader) shader;
            // A bitmap shader goes through the same size and source checks as a drawn bitmap.
            Bitmap bitmap = bitmapShader.mBitmap;
            changePaintWhenDrawBitmap(paint, bitmap, rect);
        } else {
            // The paint's shader is replaced. A colorful result also gets the 80% darken filter.
            Shader darkModeShader = shader.getDarkModeShader();
            paint.setShader(darkModeShader);
            if (darkModeShader.isColorfulShader()) {
                paint.setColorFilter(OpSWForceDarkHelper.TRANSFORM_TO_NORMAL_DARKEN_FILTER);
            }
        }
    }

    void changePaintWhenDrawBitmap(Paint paint, Bitmap bitmap, RectF rect, boolean isDrawPatch) {
        mUtil.gbtLog(OpForceDarkUtils.LVL.dev_annoying, TAG, "changePaintWhenDrawBitmap");
        // A null paint or bitmap, or a recycled bitmap, is left untouched.
        if (paint == null || bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            // invisible, won't handle.
            return;
        }
        // Canvas-base bitmaps go through their color filter first. If that returns false, they
        // continue only when they are view sources within the icon size. Other bitmaps continue
        // only for nine patches, asset sources, or rects no larger than ASSET_SOURCE_RANGE.
        if (bitmap.isCanvasBaseBitmap()) {
            if (canHandleColorFilterWhenIsBaseCanvas(paint, rect)) {
                // color filter already handled.
                return;
            }
            if (!bitmap.isViewSrc() || !isMaybeIconArea(rect)) {
                return;
            }
        } else if ((!isDrawPatch && !bitmap.isAssetSource() && !isInAssetSourceBitmapRange(rect))) {
            //only handle some bitmaps.
            return;
        }

        int colorFilterColor = 0;
        PorterDuffColorFilter porterFilter = null;
        boolean isNeedToHandlePorterFilterInNextSteps = false;
        // A filter color of 0 never counts as colorful because its alpha is 0. The paint still
        // reaches the switch, but the PorterDuff filter is not adjusted.
        final boolean isMaybeIconArea = isMaybeIconArea(rect);
        if (paint.getColorFilter() instanceof PorterDuffColorFilter) {
            porterFilter = (PorterDuffColorFilter) paint.getColorFilter();
            colorFilterColor = porterFilter.getColor();
            if (colorFilterColor != 0) {
                isNeedToHandlePorterFilterInNextSteps = true;
            }
            if (isBitmapColorFulPixel(colorFilterColor, isMaybeIconArea)) {
                // color info is useful, won't handle.
                return;
            }
        }

        // handle white black background or foreground stroke or colorful icons.
        // show more white, use black background and reduce the colorfilter matrix black value; also for gray, use a little black matrix.
        // show more black, use white background and reduce the colorfilter matrix white value.
        // show more colorful, do nothing.
        // show more foreground white, reduce the black value of colorfilter matrix.
        // show more foreground black, use black colorfilter to increase the white pixel volume.
        calculateBitmapColor(bitmap, isDrawPatch, rect);
        // calculateBitmapColor must run before this read. The state is cached on the bitmap and
        // used by every paint that draws it.
        switch (bitmap.getColorState()) {
            case BACKGROUND_WHITE:
                //handle white background icon, use a black background to balance whole bitmap.
                if (isNeedToHandlePorterFilterInNextSteps && isInWhiteRange(colorFilterColor)) {
                    porterFilter.setColor(transformColor(colorFilterColor, OpSWForceDarkHelper.TRANSFORM_TO_BLACK_MATRIX));
                } else {
                    // This replaces the paint's current color filter, including a non-white
                    // PorterDuff filter.
                    paint.setColorFilter(OpSWForceDarkHelper.TRANSFORM_TO_BLACK_FILTER);
                }
                break;
            case BACKGROUND_BLACK:
                //handle white color filter
                if (isNeedToHandlePorterFilterInNextSteps && isInWhiteRange(colorFilterColor)) {
                    porterFilter.setColor(transformColor(colorFilterColor, OpSWForceDarkHelper.TRANSFORM_TO_BLACK_MATRIX));
                }
                break;
            case FOREGROUND_BLACK:
                //handle black icon, use a white filter to balance whole bitmap.
                if (isNeedToHandlePorterFilterInNextSteps && isInBlackRange(colorFilterColor)) {
                    porterFilter.setColor(transformColor(colorFilterColor, OpSWForceDarkHelper.TRANSFORM_TO_WHITE_MATRIX));
                } else {
                    paint.setColorFilter(OpSWForceDarkHelper.TRANSFORM_TO_WHITE_FILTER);
                }
                // Clearing the flag makes later canvas-base draws of this bitmap stop at the
                // isViewSrc check above.
                if (bitmap.isViewSrc()) {
                    bitmap.setIsViewSrc(false);
                }
                break;
            case FOREGROUND_COLORFUL:
                //handle colorful icon, lighten a black color filter.
                if (isNeedToHandlePorterFilterInNextSteps && isInBlackRange(colorFilterColor)) {
                    porterFilter.setColor(transformColor(colorFilterColor, OpSWForceDarkHelper.TRANSFORM_TO_WHITE_MATRIX));
                }
                break;
            case FOREGROUND_WHITE:
                //handle white icon
                if (isNeedToHandlePorterFilterInNextSteps && isInBlackRange(colorFilterColor)) {
                    porterFilter.setColor(transformColor(colorFilterColor, OpSWForceDarkHelper.TRANSFORM_TO_WHITE_MATRIX));
                }
                break;
            case FOREGROUND_GRAY:
                //handle gray color filter, increase white pixel.
                if (isNeedToHandlePorterFilterInNextSteps && isInBlackRange(colorFilterColor)) {
                    porterFilter.setColor(transformColor(colorFilterColor, OpSWForceDarkHelper.TRANSFORM_TO_WHITE_MATRIX));
                } else {
                    paint.setColorFilter(OpSWForceDarkHelper.TRANSFORM_TO_GRAY_FILTER);
                }
                break;
            // MOST_COLORFUL and any other state fall through to default and leave the paint
            // unchanged.
            case MOST_COLORFUL:
                //The colorful bitmap, won't handle its colorfilter.
            default:
                break;
        }
    }

    static int makeOnePlusLight(int color) {
        double[] labarr = new double[3];
        ColorUtils.colorToLAB(color, labarr);

        // Lightness L (0..100) is mirrored as 110 - L and capped at 100, then applied only if
        // lighter. So only L below 55 changes: L 20 becomes 90, L 5 becomes 100. The a and b
        // components and alpha are kept.
        Double lBgColor = Math.min(110 - labarr[0], 100);
        //Color won't be darker that way
        if (lBgColor > labarr[0]) {
            labarr[0] = lBgColor;
            int rgb = ColorUtils.LABToColor(labarr[0], labarr[1], labarr[2]);
            color = Color.argb(Color.alpha(color), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        }
        return color;
    }

    static int makeOnePlusDark(int color) {
        double[] labarr = new double[3];
        ColorUtils.colorToLAB(color, labarr);

        // The same mirror, applied only if darker, so only L above 55 changes: L 80 becomes 30, L
        // 100 becomes 10.
        Double lBgColor = Math.min(110 - labarr[0], 100);
        //Color won't be lighter that way
        if (lBgColor < labarr[0]) {
            labarr[0] = lBgColor;
            int rgb = ColorUtils.LABToColor(labarr[0], labarr[1], labarr[2]);
            color = Color.argb(Color.alpha(color), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        }
        return color;
    }

    private OpSWForceDarkHelper() {
        mUtil = OpForceDarkUtils.getInstance();
    }

    /**
     * Construction waits until the first getInstance call, and class initialization makes it
     * happen once across threads.
     */
    private static class Holder {
        private static final OpSWForceDarkHelper INSTANCE = new OpSWForceDarkHelper();
    }

    public static OpSWForceDarkHelper getInstance() {
        return Holder.INSTANCE;
    }
}
