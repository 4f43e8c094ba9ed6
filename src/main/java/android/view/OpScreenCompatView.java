/*
 * Limits the sizes and positions that views and displays report while a root is in screen compat
 * mode, capping the long side to a 16:9 length derived from the display. enterScreenCompatMode
 * records the mode, the forced axis and the touch offset on the root and recomputes the shared
 * static limits. The other methods read those values to clip sizes or shift locations. The statics
 * are shared by every instance, so the latest call to enterScreenCompatMode sets the limits for
 * all of them.
 */
package android.view;

import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;

public class OpScreenCompatView implements IOpScreenCompatView {
    private static final String TAG = "OpScreenCompatView";
    /**
     * These defaults hold until enterScreenCompatMode computes limits from the real display size;
     * leaving compat mode keeps the last computed values.
     */
    private static int sLimited_Screen_Size = 1920;
    private static boolean sIsScreenCompatMode = false;
    private static int sMax_Screen_Size = 2280;

    public void enterScreenCompatMode(ViewRootImpl viewRootImpl, boolean isScCompatMode, int touchOffSet) {
        Log.i(TAG, " enter=" + isScCompatMode + " offSet=" + touchOffSet);
        if (viewRootImpl != null) {
            sIsScreenCompatMode = isScCompatMode;
            viewRootImpl.mIsScreenCompatMode = isScCompatMode;
            viewRootImpl.mForceGetY = false;
            viewRootImpl.mForceGetX = false;
            // Roots wider than they are tall force the X axis and all others force Y, so a square
            // root is treated as portrait.
            if (isScCompatMode) {
                if (viewRootImpl.getWidth() > viewRootImpl.getHeight()) {
                    viewRootImpl.mForceGetX = true;
                } else {
                    viewRootImpl.mForceGetY = true;
                }
                viewRootImpl.mTouchOffSet = touchOffSet;
                Point point = new Point();
                viewRootImpl.mDisplay.getRealSizeForSystem(point);
                // Divides before multiplying, so the limit is a multiple of 16: a 1080 × 2340
                // display gives 1080 / 9 = 120, times 16 = 1920, with a max of 2340.
                sLimited_Screen_Size = (Math.min(point.x, point.y) / 9) * 16;
                sMax_Screen_Size = Math.max(point.x, point.y);
                if (Build.DEBUG_ONEPLUS) {
                    Log.i(TAG, "ScreenCompat: root=" + viewRootImpl + " mForceGetX=" + viewRootImpl.mForceGetX + " mForceGetY=" + viewRootImpl.mForceGetY + " limited=" + sLimited_Screen_Size + " max=" + sMax_Screen_Size);
                }
            }
        }
    }

    public void updateEvent(MotionEvent motionEvent, boolean mForceGetX, boolean mForceGetY, int touchOffSet) {
        motionEvent.mForceGetX = mForceGetX;
        motionEvent.mForceGetY = mForceGetY;
        motionEvent.mTouchOffSet = touchOffSet;
    }

    public boolean isInScreenCompat(ViewRootImpl viewRootImpl) {
        return viewRootImpl != null && viewRootImpl.mIsScreenCompatMode;
    }

    public void getLimitedLocation(ViewRootImpl viewRootImpl, int[] mLocation) {
        if (isInScreenCompat(viewRootImpl)) {
            if (Build.DEBUG_ONEPLUS) {
                Log.d(TAG, this + "getLimitedLocation, x=" + mLocation[0] + " y=" + mLocation[1] + " caller:" + Debug.getCallers(5));
            }
            // Y is checked first; enterScreenCompatMode sets only one of the two forced flags.
            if (viewRootImpl.mForceGetY) {
                mLocation[1] = mLocation[1] - viewRootImpl.mTouchOffSet;
            } else if (viewRootImpl.mForceGetX) {
                mLocation[0] = mLocation[0] - viewRootImpl.mTouchOffSet;
            }
        }
    }

    public Point getLimitedSize(int measuredWidth, int measuredHeight) {
        Point point = new Point(measuredWidth, measuredHeight);
        if (Build.DEBUG_ONEPLUS) {
            Log.d(TAG, " getLimitedSize, measuredWidth=" + measuredWidth + " measuredHeight=" + measuredHeight + " caller:" + Debug.getCallers(5));
        }
        // Clamps a dimension only if it lies in (limited, max], checking width first and ignoring
        // the compat flag. With limits 1920 and 2340, 1080 × 2340 becomes 1080 × 1920, while 1080
        // × 2400 passes unchanged.
        if (point.x <= sLimited_Screen_Size || point.x > sMax_Screen_Size) {
            if (point.y > sLimited_Screen_Size && point.y <= sMax_Screen_Size) {
                point.y = sLimited_Screen_Size;
            }
        } else {
            point.x = sLimited_Screen_Size;
        }
        return point;
    }

    public void getLimitedDisplaySize(Point size) {
        if (sIsScreenCompatMode) {
            if (Build.DEBUG_ONEPLUS) {
                Log.d(TAG, "getLimitedDisplaySize, x=" + size.x + " y=" + size.y + " caller:" + Debug.getCallers(5));
            }
            // Caps the longer side; for a square size the height is capped.
            if (size.x > size.y) {
                size.x = sLimited_Screen_Size;
            } else {
                size.y = sLimited_Screen_Size;
            }
        }
    }

    public void getLimitedDisplaySize(DisplayMetrics displayMetrics) {
        if (sIsScreenCompatMode) {
            if (Build.DEBUG_ONEPLUS) {
                Log.d(TAG, "getLimitedDisplaySize, width=" + displayMetrics.widthPixels + " height=" + displayMetrics.heightPixels + " caller:" + Debug.getCallers(5));
            }
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                // Multiplies before dividing, so only the final division truncates: a height of
                // 1080 gives a width of 1920, copied into the noncompat width as well.
                displayMetrics.widthPixels = (displayMetrics.heightPixels * 16) / 9;
                displayMetrics.noncompatWidthPixels = displayMetrics.widthPixels;
                return;
            }
            displayMetrics.heightPixels = (displayMetrics.widthPixels * 16) / 9;
            displayMetrics.noncompatHeightPixels = displayMetrics.heightPixels;
        }
    }
}
