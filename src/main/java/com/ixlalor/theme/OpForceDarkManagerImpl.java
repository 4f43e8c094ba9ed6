/*
 * Decides whether an app's window is drawn with forced dark colors and pushes that decision into
 * each view root's config holder. The decision mixes the night-mode theme attributes, the
 * debug.hwui.force_dark property, the UiModeManager force-dark setting and per-app flags read from
 * the shared config holder. Activity resume re-runs that update for every root view of the
 * activity and reports the result to the status bar code, deferring both until attach when needed.
 * Drawing calls are passed to the software force-dark helper, paint state is saved and restored
 * around them, and WebView script injection is queued on a main-thread handler.
 */
package com.ixlalor.theme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BaseRecordingCanvas;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.OpViewRootConfigHolder;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.R;
import com.ixlalor.systemui.OpSystemUIInjector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OpForceDarkManagerImpl implements IOpForceDarkManager {
	public static final String TAG = "OPFD_Manager";

	private final OpForceDarkConfigHolder mConfigHolder;
	private final OpForceDarkUtils mUtil;
	private final OpSWForceDarkHelper mSWForceDark;
	private final OpForceDarkWebViewManager mWebViewMgr;
	private final OpForceDarkWidgetPainter mWidgetPainter;
	/**
	 * Created only in init, so init must run before scheduleInjectJS posts to it.
	 */
	private Handler mH;
	// for Weibo: allow copying parent info to views drawn while not attached
	private boolean mAllowForceAttach = false;

	private static final long DEF_JS_DELAY_TIME = 3000L;


	public OpForceDarkManagerImpl() {
		mConfigHolder = OpForceDarkConfigHolder.getInstance();
		mUtil = OpForceDarkUtils.getInstance();
		mSWForceDark = OpSWForceDarkHelper.getInstance();
		mWebViewMgr = OpForceDarkWebViewManager.getInstance();
		mWidgetPainter = OpForceDarkWidgetPainter.getInstance();
	}

	@Override
	public void init(Application application) {
		mH = new WorkHandler();
		try {
			if (null != application && null != application.getBaseContext()) {
				String pkgName = application.getPackageName();
				// True for one specific package name only; later lets detached views copy their
				// parents' force-dark info before drawing.
				mAllowForceAttach = !TextUtils.isEmpty(pkgName) && "com.sina.weibo".equals(pkgName);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void scheduleUpdateForceDarkConfig(String config) {
		// save app config
		mConfigHolder.updateConfig(config);
	}

	@Override
	public boolean opIsAppOPFDConfigOn(Context ctx) {
		// Either the app is privileged or the UiModeManager force-dark setting is on, and in both
		// cases the app's own enable flag must be exactly STATE_ON.
		return (mConfigHolder.isAppPrivileged() || isOnePlusForceDarkEnable(ctx)) && isAppForceDarkON();
	}

	@Override
	public boolean opUpdateSoftwareForceDarkMode(ViewRootImpl viewRoot, Context ctx) {
		boolean aospForceDarkResult = false;
		// Force dark is only considered in night mode; in day mode this returns false without
		// reading theme attributes or touching the view root.
		boolean isDarkMode = (ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		if (isDarkMode) {
			boolean defForceDarkFlag = SystemProperties.getBoolean("debug.hwui.force_dark", false);
			TypedArray attrs = ctx.obtainStyledAttributes(R.styleable.Theme);
			// A theme counts as light unless it says otherwise, and forceDarkAllowed falls back to
			// the system property, so with the property set an unmarked light theme yields true
			// here.
			aospForceDarkResult = attrs.getBoolean(R.styleable.Theme_isLightTheme, true)
					&& attrs.getBoolean(R.styleable.Theme_forceDarkAllowed, defForceDarkFlag);
			aospForceDarkResult = opUpdateForceDarkMode(viewRoot, ctx, attrs, defForceDarkFlag, aospForceDarkResult);
			// Recycled only after opUpdateForceDarkMode has read isLightTheme from the same array,
			// so the call order must stay this way.
			attrs.recycle();
		}
		return aospForceDarkResult;
	}

	@Override
	public boolean opUpdateForceDarkMode(ViewRootImpl viewRoot, Context ctx, TypedArray a,
			boolean defForceDarkFlag, boolean aospForceDarkResult) {
		// Dark starting window is always dark.
		if (viewRoot.opGetViewRootConfigHolder() != null
				&& viewRoot.opGetViewRootConfigHolder().isDarkStartingWindow()) {
			// Returns before any config is sent, so a dark starting window's holder is left as it
			// is.
			return true;
		}

		// CASE 1: Privileged APP, AOSP Handle Force Mode.
		// CASE 2: hwui force dark property set and OnePlus Force Dark off, AOSP Handle Force Mode.
		// CASE 3: OnePlus Force Dark set to Yes, then OnePlus Handle Force Mode.
		final boolean isAppPrivileged = mConfigHolder.isAppPrivileged();
		if (isAppPrivileged) {
			// AOSP Handle Force Mode including AutoDark mode.
			return aospForceDarkResult;
		} else if (defForceDarkFlag && !isOnePlusForceDarkEnable(ctx)) {
			// AOSP Handle Force Mode including AutoDark mode.
			debugLog(ctx.getPackageName() + ":: AOSP Handle Force Dark.");
			// Forced dark but not vendor-controlled, so preprocessing flags are wrapped with the
			// second flag false.
			sendConfigToViewRoot(viewRoot, true, false);
			return true;
		}
		// OnePlus controls force dark
		boolean opCtrlForceDark = (isAppPrivileged || isOnePlusForceDarkEnable(ctx)) && isAppForceDarkON();
		boolean isADA = a.getBoolean(R.styleable.Theme_isLightTheme, true);
		boolean newForceDarkResult = aospForceDarkResult || opCtrlForceDark;
		boolean fd = newForceDarkResult & opCtrlForceDark;
		boolean unChanged = aospForceDarkResult == newForceDarkResult && !fd;
		sendConfigToViewRoot(viewRoot, newForceDarkResult, fd);
		return newForceDarkResult;
	}

	/**
	 * Packs the two results plus the hardware and software preprocessing flags into one int and
	 * hands it to the view root, but only when something differs from what the root already holds.
	 */
	private void sendConfigToViewRoot(ViewRootImpl viewRoot, boolean newForceDarkResult, boolean opCtrlForceDark) {
		int newViewTreeCfgFlag = wrapResult(newForceDarkResult, opCtrlForceDark, isAppHWPreProcessEnable()
				, isAppSWPreProcessEnable());
		// get current view config
		OpViewRootConfigHolder effectingViewRootCfg = viewRoot.opGetViewRootConfigHolder();
		if (effectingViewRootCfg == null) {
			// A root without a holder gets a fresh one, which is compared against the current
			// values like any other.
			effectingViewRootCfg = new OpViewRootConfigHolder();
		}

		if (!isConfigDiff(effectingViewRootCfg, newViewTreeCfgFlag)) {
			return;
		}
		debugLog("Dark? " + newForceDarkResult + ", OP Force ? " + opCtrlForceDark);
		effectingViewRootCfg.setOPFDConfigs(newViewTreeCfgFlag, mConfigHolder.getLatestConfigTime(), mConfigHolder.getAllTargetViewsIdSet());
		// Delivers the updated holder to the view root, which owns applying it to the view tree.
		viewRoot.onReceiveOpConfig(effectingViewRootCfg, false);
	}

	/**
	 * Any one of three differences counts: the config timestamp, the packed flag int, or the
	 * number of target view ids. Equal counts with different ids are treated as unchanged.
	 */
	private boolean isConfigDiff(OpViewRootConfigHolder effectingViewRootCfg, int newViewTreeCfgFlag) {
		boolean updatedTimeDiff = effectingViewRootCfg.getOPFDUpdatedTime() != mConfigHolder.getLatestConfigTime();
		boolean configFlagDiff = effectingViewRootCfg.getOPFDConfigs() != newViewTreeCfgFlag;
		boolean viewCountDiff = effectingViewRootCfg.getOPFDTargetViewCount() != mConfigHolder.getAllTargetViewsIdSet().size();
		return updatedTimeDiff || configFlagDiff || viewCountDiff;
	}

	/**
	 * Unwraps ContextWrapper layers until an Activity is found; stops when a wrapper returns
	 * itself as its base so a self-referencing wrapper cannot loop forever. Returns null for
	 * non-wrapper contexts.
	 */
	public static Activity getActivityContext(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			Context baseContext = ((ContextWrapper) context).getBaseContext();
			if (baseContext == context) {
				break;
			}
			context = baseContext;
		}
		return null;
	}

	private int wrapResult(boolean newForceDarkResult, boolean opCtrlForceDark
			, boolean hwPreProcessAppConfig, boolean swPreProcessAppConfig) {
		return OpForceDarkInjector.convertToOPFDStateSet(newForceDarkResult, opCtrlForceDark
				, hwPreProcessAppConfig, swPreProcessAppConfig);
	}

	@Override
	public void opSetCanvasSWProcessEnable(Canvas canvas, int isAppSWProcess) {
		if (null == canvas) {
			return;
		}
		if (canvas instanceof BaseRecordingCanvas) {
			((BaseRecordingCanvas)canvas).setOpSWForceDarkEnable(isAppSWProcess);
		} else {
			canvas.setOpSWForceDarkEnable(isAppSWProcess);
		}
	}

	@Override
	public void setForceDarkAlgorithmType(View v, int algorithmType) {
		mUtil.gbtLog(OpForceDarkUtils.LVL.dev_i, TAG, "setAlgorithmType  view = " + v + ", Type = " + algorithmType);
		if (null != v) {
			v.opSetForceDarkAlgorithmType(algorithmType);
		}
	}

	/**
	 * Only copies parent info when the package check made in init matched and force dark is on for
	 * the app; the canvas is not used.
	 */
	private void handleUnAttachView(View view, Canvas canvas) {
		// for Weibo
		if (mAllowForceAttach && opIsAppOPFDConfigOn(view.getContext())) {
			// mark copy current parents.
			OpViewRootConfigHolder.opCopyParentInfo(view);
		}
	}

	@Override
	public OpViewRootConfigHolder.OpForceDarkViewConfig searchConfigForView(View aView) {
		return null;
	}

	@Override
	public void executeOPFDSpecialConfigAction(View v, Canvas canvas) {
		// Draw detach view.
		if (!v.isAttachedToWindow()) {
			handleUnAttachView(v, canvas);
			return;
		}
		// Custom Canvas
		mWidgetPainter.executeOPFDConfigAction(v, canvas);
	}


	/**
	 * Returns null when the view has no view root yet, which callers treat as not dark.
	 */
	private OpViewRootConfigHolder getViewRootConfig(View view) {
		ViewRootImpl viewRootImpl = view.getViewRootImpl();
		if (viewRootImpl == null) {
			return null;
		}
		return viewRootImpl.opGetViewRootConfigHolder();
	}

	/**
	 * Reports whether the decor view's root is already dark. If the decor view is not attached
	 * yet, a one-shot listener does the same check at attach time and then removes itself.
	 */
	private void updateStatusBarMode(Activity activity) {
		final View decorView = activity.getWindow().getDecorView();
		if (decorView.isAttachedToWindow()) {
			OpViewRootConfigHolder viewRootConfig = getViewRootConfig(decorView);
			boolean darkMode = viewRootConfig != null && viewRootConfig.isAlreadySetToDark();
			OpSystemUIInjector.updateForceDarkFlag(darkMode);
		} else {
			decorView.addOnAttachStateChangeListener(
					new View.OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View v) {
							try {
								OpViewRootConfigHolder viewRootConfig = getViewRootConfig(decorView);
								boolean darkMode = viewRootConfig != null && viewRootConfig.isAlreadySetToDark();
								OpSystemUIInjector.updateForceDarkFlag(darkMode);
								// Removal happens after the flag update; if the update throws, the
								// listener stays registered and runs again on the next attach.
								decorView.removeOnAttachStateChangeListener(this);
							} catch (Exception ignored) {
								debugLog("1 Remove Listener Ex " + ignored.getMessage());
							}
						}

						@Override
						public void onViewDetachedFromWindow(View v) {
						}
					});
		}
	}

	@TargetApi(12)
	private void updateAffectedViewTreeIfChanged(Activity activity) {
		WindowManagerGlobal instance = WindowManagerGlobal.getInstance();
		ArrayList<ViewRootImpl> rootViews = instance.getRootViews(activity.getActivityToken());
		for (final ViewRootImpl vr : rootViews) {
			if (vr.getView().isAttachedToWindow()) {
				vr.opUpdateForceDarkMode();
			} else {
				vr.getView().addOnAttachStateChangeListener(
						new View.OnAttachStateChangeListener() {
							@Override
							public void onViewAttachedToWindow(View v) {
								try {
									vr.opUpdateForceDarkMode();
									vr.getView().removeOnAttachStateChangeListener(this);
								} catch (Exception ignored) {
									debugLog("2 Remove Listener Ex " + ignored.getMessage());
								}
							}

							@Override
							public void onViewDetachedFromWindow(View v) {
							}
						});
			}
		}
	}

	@Override
	public void onActivityResume(Activity resumedAc) {
		if (null == resumedAc || null == resumedAc.getWindow()) {
			return;
		}
		// Update force dark mode of the activity's view trees
		updateAffectedViewTreeIfChanged(resumedAc);
		// Update StatusBar Flag
		updateStatusBarMode(resumedAc);
	}

	/**
	 * Each of these checks treats the config holder's tri-state flags as on only when equal to
	 * STATE_ON.
	 */
	private boolean isAppForceDarkON() {
		// These flags count as on only when exactly STATE_ON. Any other value means off.
		return mConfigHolder.appEnableFlag == OpForceDarkConfigHolder.STATE_ON;
	}

	private boolean isAppHWPreProcessEnable() {
		return mConfigHolder.hwPreProcessEnableFlag == OpForceDarkConfigHolder.STATE_ON;
	}

	private boolean isAppSWPreProcessEnable() {
		return mConfigHolder.swPreProcessEnableFlag == OpForceDarkConfigHolder.STATE_ON;
	}

	private boolean isAppJavaScriptInjectAllow() {
		// Script injection also requires force dark itself to be on for the app.
		return isAppForceDarkON() && mConfigHolder.jsInjectEnableFlag == OpForceDarkConfigHolder.STATE_ON;
	}

	// for OnePlus Option.
	private boolean isOnePlusForceDarkEnable(Context ctx) {
		// Reads the system-wide force-dark setting; a missing service counts as off.
		UiModeManager uiManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
		return null != uiManager && uiManager.getForceDark();
	}

	private static Activity getActivity(View view) {
		if (view == null) return null;
		Context context = view.getContext();
		return getActivity(context);
	}

	/**
	 * Unlike getActivityContext, this has no check for a wrapper whose base is itself.
	 */
	private static Activity getActivity(Context context) {
		// We need to handle {@code context} being a {@link ContextWrapper}, because
		// Activity is not a base Context.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}


	// WebView Injection.
	private boolean isWebViewJSInjectAllowed(WebView webView) {
		return isAppJavaScriptInjectAllow();
	}

	private void debugLog(String info) {
		mUtil.gbtLog(OpForceDarkUtils.LVL.i, TAG, info);
	}

	@Override
	public WebViewClient createWebViewClientWrapper(WebView webView, WebViewClient delegate) {
		// When injection is not allowed the app's own client is returned unwrapped.
		return isWebViewJSInjectAllowed(webView) ? mWebViewMgr.createWebViewClientWrapper(webView, delegate) : delegate;
	}

	@Override
	public void scheduleInjectJS(WebView webView) {
		// Posts a delayed injection rather than injecting now; default delay is 3000 ms.
		if (null == webView || !isWebViewJSInjectAllowed(webView)) {
			return;
		}
		Message message = Message.obtain(mH, WorkHandler.MSG_INJECT_WEBVIEW_JS);
		// A weak reference so a pending message does not keep the WebView alive for the delay.
		message.obj = new WeakReference<>(webView);
		mH.sendMessageDelayed(message, getJsDelayMills());
	}

	private long getJsDelayMills() {
		// Debug builds may replace the 3000 ms default through the utility; release builds always
		// use it.
		return Build.DEBUG_ONEPLUS ? mUtil.getDebugJSDelay(DEF_JS_DELAY_TIME) : DEF_JS_DELAY_TIME;
	}

	private void handleRefreshWebView(Message msg) {
		// Ignores messages whose payload is not a WeakReference; all errors during injection are
		// swallowed.
		if (null == msg || !(msg.obj instanceof WeakReference)) {
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			WeakReference<WebView> wrRef = (WeakReference<WebView>) msg.obj;
			WebView webView;
			// A WebView already collected is skipped, and the log then prints null.
			if (null != (webView = wrRef.get())) {
				mWebViewMgr.injectJS(webView);
			}
			mUtil.gbtLog(OpForceDarkUtils.LVL.dev_i, TAG, "handle WebView " + webView);
		} catch (Exception ignore) {
		}
	}

	@Override
	public void changePaintWhenDrawText(Paint paint, boolean detectDarkColor) {
		mSWForceDark.changePaintWhenDrawText(paint, detectDarkColor);
	}

	@Override
	public void resetPaintAfterDrawText(Paint paint, int color, boolean detectDarkColor) {
		paint.setColor(color);
	}

	@Override
	public int changeWhenDrawColor(int color, boolean isSystemUIColor) {
		return mSWForceDark.changeWhenDrawColor(color, isSystemUIColor);
	}

	@Override
	public void changePaintWhenDrawArea(Paint paint, RectF rectF) {
		mSWForceDark.changePaintWhenDrawArea(paint, rectF);
	}

	@Override
	public void changePaintWhenDrawBitmap(Paint paint, Bitmap bitmap, RectF rectF, boolean isSystemUI) {
		mSWForceDark.changePaintWhenDrawBitmap(paint, bitmap, rectF, isSystemUI);
	}

	@Override
	public void changePaintWhenDrawBitmap(Paint paint, Bitmap bitmap, RectF rectF) {
		mSWForceDark.changePaintWhenDrawBitmap(paint, bitmap, rectF);
	}

	@Override
	public void changePaintWhenDrawPatch(NinePatch patch, Paint paint, RectF rectF) {
		mSWForceDark.changePaintWhenDrawPatch(patch, paint, rectF);
	}

	@Override
	public int getVectorColor(int color) {
		return mSWForceDark.getVectorColor(color);
	}

	@Override
	public void changeColorFilterInDarkMode(ColorFilter colorFilter) {
		mSWForceDark.changeColorFilterInDarkMode(colorFilter);
	}

	@Override
	public int[] getDarkModeColors(int[] originColors) {
		return mSWForceDark.getDarkModeColors(originColors);
	}

	@Override
	public int getDarkModeColor(int originColor) {
		return mSWForceDark.getDarkModeColor(originColor);
	}


	@Override
	public RealPaintState getRealPaintState(Paint paint, boolean canOpForceDarkProcess) {
		if (canOpForceDarkProcess && paint != null) {
			RealPaintState realPaintState = new RealPaintState();
			realPaintState.color = paint.getColor();
			realPaintState.colorFilter = paint.getColorFilter();
			realPaintState.shader = paint.getShader();
			if (paint.getColorFilter() instanceof PorterDuffColorFilter) {
				PorterDuffColorFilter filter = (PorterDuffColorFilter) paint.getColorFilter();
				realPaintState.porterDuffColor = filter.getColor();
			}
			return realPaintState;
		}
		return null;
	}


	@Override
	public void resetRealPaintIfNeed(Paint paint, RealPaintState realPaintState, boolean canOpForceDarkProcess) {
		if (canOpForceDarkProcess && paint != null && realPaintState != null) {
			paint.setColor(realPaintState.color);
			paint.setColorFilter(realPaintState.colorFilter);
			paint.setShader(realPaintState.shader);
			if (paint.getColorFilter() instanceof PorterDuffColorFilter) {
				PorterDuffColorFilter filter = (PorterDuffColorFilter) paint.getColorFilter();
				filter.setColor(realPaintState.porterDuffColor);
			}
		}
	}

	/**
	 * Turns a tri-state int into a log label: -1, 1 and 0 map to fixed words, any other value to
	 * an empty string.
	 */
	String debugTriStateDesc(int state) {
		if (state == -1) {
			return "Yes";
		} else if (state == 1) {
			return "NO";
		} else if (state == 0) {
			return "UNSPEC";
		}
		return "";
	}

	/**
	 * Runs on the main looper and is created as asynchronous, so its messages are not held back by
	 * sync barriers.
	 */
	final class WorkHandler extends Handler {
		WorkHandler() {
			super(Looper.getMainLooper(), null, true);
		}

		static final int MSG_HANDLE_SPECIAL_CASES = 1;
		static final int MSG_UPDATE_CONFIG = 2;
		static final int MSG_INJECT_WEBVIEW_JS = 3;

		/**
		 * Handles config updates and WebView injection; any other message code falls through and
		 * is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE_CONFIG: {
					// The payload must be the config string, as the cast assumes.
					mConfigHolder.updateConfig((String) msg.obj);
					break;
				}

				case MSG_INJECT_WEBVIEW_JS: {
					handleRefreshWebView(msg);
					break;
				}

			}
		}
	}

}
