/*
 * Contract for a view root's screen compatibility mode: entering it with a touch offset, adjusting
 * motion events with that offset, and limiting locations, measured sizes and display sizes.
 */
package android.view;

import android.graphics.Point;
import android.util.DisplayMetrics;

public interface IOpScreenCompatView {
    void enterScreenCompatMode(ViewRootImpl viewRootImpl, boolean isScCompatMode, int touchOffSet);

    void updateEvent(MotionEvent motionEvent, boolean mForceGetX, boolean mForceGetY, int touchOffSet);

    boolean isInScreenCompat(ViewRootImpl viewRootImpl);

    void getLimitedLocation(ViewRootImpl viewRootImpl, int[] mLocation);

    Point getLimitedSize(int measuredWidth, int measuredHeight);

    void getLimitedDisplaySize(Point size);

    void getLimitedDisplaySize(DisplayMetrics displayMetrics);
}
