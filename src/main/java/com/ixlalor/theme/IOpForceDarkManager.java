/*
 * Lists the force dark hooks: init with the Application, config scheduling, per-window decisions
 * on a ViewRootImpl and per-view config lookup. Others cover special actions while drawing,
 * activity resume, WebView client wrapping and JavaScript injection. The rest change colors on
 * Paint, bitmaps, nine-patches, vectors and color filters during drawing.
 */
package com.ixlalor.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.OpViewRootConfigHolder;
import android.view.View;
import android.view.ViewRootImpl;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * What the framework's hooks (view roots, draw paths, activity resume, WebView) call for force
 * dark; registered as EType.ONEPLUS_FORCE_DARK_MANAGER.
 */
public interface IOpForceDarkManager {
    void init(Application application);

    void scheduleUpdateForceDarkConfig(String config);

    boolean opIsAppOPFDConfigOn(Context ctx);

    boolean opUpdateSoftwareForceDarkMode(ViewRootImpl viewRoot, Context ctx);

    /**
     * Takes the theme attributes, the default flag and the platform's own result, and returns one
     * boolean decision.
     */
    boolean opUpdateForceDarkMode(ViewRootImpl viewRoot, Context ctx, TypedArray a,
            boolean defForceDarkFlag, boolean aospForceDarkResult);

    void opSetCanvasSWProcessEnable(Canvas canvas, int isAppSWProcess);

    void setForceDarkAlgorithmType(View v, int algorithmType);

    OpViewRootConfigHolder.OpForceDarkViewConfig searchConfigForView(View aView);

    void executeOPFDSpecialConfigAction(View v, Canvas canvas);

    void onActivityResume(Activity resumedAc);

    WebViewClient createWebViewClientWrapper(WebView webView, WebViewClient delegate);

    void scheduleInjectJS(WebView webView);

    /**
     * Paired with resetPaintAfterDrawText, which gets the color to put back and the same detect
     * flag.
     */
    void changePaintWhenDrawText(Paint paint, boolean detectDarkColor);

    void resetPaintAfterDrawText(Paint paint, int color, boolean detectDarkColor);

    int changeWhenDrawColor(int color, boolean isSystemUIColor);

    void changePaintWhenDrawArea(Paint paint, RectF rectF);

    /**
     * The two overloads differ only by the isSystemUI flag.
     */
    void changePaintWhenDrawBitmap(Paint paint, Bitmap bitmap, RectF rectF, boolean isSystemUI);

    void changePaintWhenDrawBitmap(Paint paint, Bitmap bitmap, RectF rectF);

    void changePaintWhenDrawPatch(NinePatch patch, Paint paint, RectF rectF);

    int getVectorColor(int color);

    void changeColorFilterInDarkMode(ColorFilter colorFilter);

    /**
     * Array form of getDarkModeColor.
     */
    int[] getDarkModeColors(int[] originColors);

    int getDarkModeColor(int originColor);

    /**
     * The returned state is what resetRealPaintIfNeed takes back, with the same paint and flag.
     */
    RealPaintState getRealPaintState(Paint paint, boolean canOpForceDarkProcess);

    void resetRealPaintIfNeed(Paint paint, RealPaintState realPaintState, boolean canOpForceDarkProcess);
}
