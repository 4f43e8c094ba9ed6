/*
 * Forwards per-window refresh-rate and full-screen scenario requests to the binder service
 * registered as "opscreenmode", dropping requests that would not change what was last sent.
 * setRefreshRate(View, int) is the main path. It resolves a rate of -1 from the view's size
 * against the display, then folds the result with the other views of the same window through a
 * name list kept on its ViewRootImpl. It sends the window token with the combined rate to the
 * service, then updates the scenario from the same request. mCurrentRate and mFullScreen belong to
 * the manager instance rather than to a window, so duplicate suppression spans every window it
 * serves. The static mRatio is read from a system property when the proxy is created.
 */
package com.ixlalor.android.screenmode;

import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Singleton;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewRootImpl;

import java.util.ArrayList;

public class OpScreenModeManager implements IOpScreenModeManager {

    private static final String TAG = "OpScreenModeManager";
    private static final boolean DEBUG = Build.DEBUG_ONEPLUS;
    public static final String ONEPLUS_SCREENMODE = "opscreenmode";

    /**
     * Last rate the service accepted. It changes only after a successful send, so a request whose
     * call threw is sent again on the next identical request.
     */
    private int mCurrentRate = 0;
    private int mFullScreen = 0;
    /**
     * Never cleared in this class, so the substitution of 2 for 1 happens at most once per
     * instance.
     */
    private boolean mFirstExchange = false;
    /**
     * Stays 0 until create() first runs, and until then the size tests take the view-only branch.
     * It is rewritten on every retry of create() while the service is missing.
     */
    private static float mRatio = 0;

    public static IOpScreenMode getDefault() {
        return SCREATOR.get();
    }

    private static final Singleton<IOpScreenMode> SCREATOR = new Singleton<IOpScreenMode>() {
        protected IOpScreenMode create() {
            IOpScreenMode ret = null;

            IBinder b = ServiceManager.getService(ONEPLUS_SCREENMODE);
            if (b == null) {
                Log.e(TAG, "can't get service binder: " + ONEPLUS_SCREENMODE);
            }

            ret = IOpScreenMode.Stub.asInterface(b);
            if (ret == null) {
                Log.e(TAG, "can't get service interface: " + ONEPLUS_SCREENMODE);
            }

            String ratio = SystemProperties.get("sys.debug.screenmode.ratio", "1.2");
            // A property value that does not parse as a float makes parseFloat throw out of
            // create(), and so out of getDefault.
            mRatio = Float.parseFloat(ratio);

            Log.d(TAG, "create mRatio " + mRatio);
            return ret;
        }
    };

    public void setRefreshRate(IBinder token, int rate) {
        IOpScreenMode service = getDefault();
        // Keeps the caller's value, because rate may be rewritten just below.
        int requestedRate = rate;
        // rate 2 is sent to the service as is, but tracked locally as 1
        if (rate == 2) {
            rate = 1;
        }
        if (service != null) {
            try {
                // A rate equal to the tracked one sends nothing, so repeated requests cost no
                // binder call.
                if (rate != this.mCurrentRate) {
                    Log.d(TAG, "setRefreshRate token " + token + " rate " + rate
                            + " mCurrentRate " + this.mCurrentRate + " tmpRate:" + requestedRate);
                    service.setRefreshRate(token, requestedRate);
                    this.mCurrentRate = rate;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OpScreenMode service disconnected");
        }
    }

    public void setRefreshRate(View view, int rate) {
        // When rate is -1, viewRate is 0 or 1; any other value passes straight through to
        // getTokenRate.
        int viewRate = getViewRate(view, rate);
        int tokenRate = getTokenRate(view, viewRate);
        ViewRootImpl rootImpl = view.getViewRootImpl();
        if (rootImpl != null) {
            ViewParent parent = view.getParent();
            // This block only logs the parent's size; it has no effect on the rate sent.
            if (Math.abs(mRatio) > 0.1d && parent != null && (parent instanceof View)) {
                View parentView = (View)parent;
                if (parentView != null) {
                    Log.d(TAG, "setRefreshRate parent " + parentView
                         + " parent width " + parentView.getWidth()
                         + " parent height " + parentView.getHeight()
                         + " mRatio " + mRatio);
                }
            }
            Log.d(TAG, "setRefreshRate view " + view + " viewRate " + viewRate
                    + " width " + view.getWidth() + " height " + view.getHeight());
            // Every view in the same window shares this token, which is why getTokenRate combines
            // their requests first.
            IBinder token = rootImpl.mWindowAttributes.token;
            // The first time any window of this manager needs rate 1, 2 is sent instead. Because 2
            // is tracked as 1, a following request for 1 is skipped until the rate drops to 0. For
            // example, 1, 1, 0, 1 sends 2, 0, 1.
            if (tokenRate == 1 && !this.mFirstExchange) {
                setRefreshRate(token, 2);
                this.mFirstExchange = true;
            } else {
                setRefreshRate(token, tokenRate);
            }
            // Gets the caller's rate, not viewRate, so rejectFullScreen repeats the size test
            // itself when rate is -1.
            updateScenario(view, rate);
        }
    }

    public void updateScenario(int fullScreen) {
        IOpScreenMode service = getDefault();
        if (service != null) {
            try {
                // mFullScreen is stored before the call, so, unlike setRefreshRate, a value whose
                // send threw is not sent again.
                if (fullScreen != this.mFullScreen) {
                    this.mFullScreen = fullScreen;
                    Log.d(TAG, "updateScenario fullScreen " + fullScreen);
                    service.updateScenario(fullScreen);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "OpScreenMode service disconnected");
        }
    }

    public void updateScenario(View view, int viewStatus) {
        updateScenario(rejectFullScreen(view, viewStatus));
    }

    /**
     * -1 means derive the value from size; any other value is returned unchanged. shortSide is the
     * display's shorter side. On a 1080x2400 display with ratio 1.2, the bar is 1080*1080*1.2 =
     * 1399680. A 1080x1300 view (1404000) passes only if its parent View also reaches the bar.
     */
    int rejectFullScreen(View view, int rate) {
        if (rate != -1) {
            return rate;
        }
        Point point = new Point();
        Display display = view.getDisplay();
        if (display == null) {
            return 0;
        }
        display.getRealSize(point);
        int shortSide = point.x < point.y ? point.x : point.y;
        if (shortSide <= 0 || !view.isShown()) {
            return 0;
        }
        // A ratio smaller than 0.1 in size falls back to comparing the view alone against
        // shortSide squared.
        if (Math.abs(mRatio) < 0.1d) {
            if (view.getHeight() * view.getWidth() >= shortSide * shortSide) {
                return 1;
            }
        } else if (view.getHeight() * view.getWidth() >= ((float)(shortSide * shortSide)) * mRatio) {
            ViewParent parent = view.getParent();
            if (parent != null && (parent instanceof View)) {
                View parentView = (View) parent;
                if (parentView != null
                        && parentView.getHeight() * parentView.getWidth()
                        >= ((float)(shortSide * shortSide)) * mRatio) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Runs the same size test as rejectFullScreen with the same results, turning -1 into 0 or 1
     * for the refresh rate.
     */
    int getViewRate(View view, int rate) {
        if (rate != -1) {
            return rate;
        }
        Point point = new Point();
        Display display = view.getDisplay();
        if (display == null) {
            return 0;
        }
        display.getRealSize(point);
        int shortSide = point.x < point.y ? point.x : point.y;
        if (shortSide <= 0 || !view.isShown()) {
            return 0;
        }
        if (Math.abs(mRatio) < 0.1d) {
            if (view.getHeight() * view.getWidth() >= shortSide * shortSide) {
                return 1;
            }
        } else if (view.getHeight() * view.getWidth() >= ((float)(shortSide * shortSide)) * mRatio) {
            ViewParent parent = view.getParent();
            if (parent != null && (parent instanceof View)) {
                View parentView = (View)parent;
                if (parentView != null
                        && parentView.getHeight() * parentView.getWidth()
                        >= ((float)(shortSide * shortSide)) * mRatio) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Tracks which views of a window currently want rate 1, keyed by class name plus identity
     * hash. Rate 1 adds the view once, 0 removes it, and other values leave the list alone. The
     * result is 1 while any view remains listed. For example, views A and B ask for 1 and then A
     * asks for 0: the list holds B, so 1 is returned. After B asks for 0 the list is empty and 0
     * is returned.
     */
    int getTokenRate(View view, int rate) {
        String viewName = view.getClass().getName() + "-"
                + System.identityHashCode(view);
        ViewRootImpl rootImpl = view.getViewRootImpl();
        if (rootImpl == null) {
            // Without a root there is no list to update, so the request is not recorded.
            return 0;
        }
        ArrayList<String> viewList = rootImpl.mScreenModeView;
        if (rate == 1 && !viewList.contains(viewName)) {
            viewList.add(viewName);
        } else if (rate == 0 && viewList.contains(viewName)) {
            viewList.remove(viewName);
        }
        if (viewList.isEmpty()) {
            return 0;
        }
        return 1;
    }
}
