/*
 * Rebuilds touch events with smoothed positions, keeping one TouchPanelFilter per pointer id in
 * one of two maps chosen by the isNative flag. processGameShakeMotionEvent creates a filter when a
 * pointer goes down and runs processPointerCoords, which feeds each tracked pointer's raw position
 * through its filter and builds a new event from the results. Afterwards it drops the filter on
 * pointer up, and all filters on cancel or failure. init must run first, since every other method
 * uses the maps without a null check.
 */
package android.view;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OpViewRootImplManager implements IOpViewRootImpl {
    private static final String TAG = "OpViewRootImplManager";
    /**
     * Every filter update receives this fixed time step.
     */
    private static final float DELTA_T = 1.0f;
    public static final boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;
    /**
     * Keyed by pointer id, holding one filter for each pointer that has gone down in this stream
     * and not yet gone up.
     */
    private HashMap<Integer, TouchPanelFilter> mTouchPanelFilterArr;
    private HashMap<Integer, TouchPanelFilter> mNativeTouchPanelFilterArr;

    public MotionEvent processGameShakeMotionEvent(MotionEvent motionEvent, boolean isNative, String config) {
        // Works on a copy that is recycled before returning, so the caller's event is only read;
        // the returned event is a new one.
        MotionEvent eventCopy = MotionEvent.obtain(motionEvent);
        int index = eventCopy.getActionIndex();
        int pointerId = eventCopy.getPointerId(index);
        int action = motionEvent.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new filter replaces any filter left under the same id, so each pointer starts
                // from fresh filter state.
                if (isNative) {
                    mNativeTouchPanelFilterArr.put(pointerId, TouchPanelFilter.create(config));
                } else {
                    mTouchPanelFilterArr.put(pointerId, TouchPanelFilter.create(config));
                }
                break;
            default:
                break;
        }

        MotionEvent tmpMotionEvent = isNative ? processPointerCoords(eventCopy, mNativeTouchPanelFilterArr) : processPointerCoords(eventCopy, mTouchPanelFilterArr);
        // A null result means the rebuild threw, so every filter in this stream is dropped;
        // filters are only added again on down events.
        if (tmpMotionEvent == null) {
            if (isNative) {
                mNativeTouchPanelFilterArr.clear();
            } else {
                mTouchPanelFilterArr.clear();
            }
        }

        // Removal happens after the rebuild, so the up event still carries the lifting pointer's
        // filtered position.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (isNative) {
                    mNativeTouchPanelFilterArr.remove(pointerId);
                } else {
                    mTouchPanelFilterArr.remove(pointerId);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isNative) {
                    mNativeTouchPanelFilterArr.clear();
                } else {
                    mTouchPanelFilterArr.clear();
                }
                break;
            default:
                break;
        }

        eventCopy.recycle();
        return tmpMotionEvent;
    }

    public MotionEvent processPointerCoords(MotionEvent motionEvent, HashMap<Integer, TouchPanelFilter> algoArr) {
        long downTime;
        long eventTime;
        int action;
        int pointerCount = 0;
        int metaState;
        float xPrecision;
        float yPrecision;
        int deviceId;
        int edgeFlags;
        int source;
        int flags;
        int i = 0;
        int pointerIndex = 0;
        try {
            // One slot per tracked filter, filled in the map's iteration order, which HashMap does
            // not tie to the pointer order in the event.
            int size = algoArr.size();
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[size];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[size];
            downTime = motionEvent.getDownTime();
            eventTime = motionEvent.getEventTime();
            // getAction keeps the pointer index bits, so secondary down and up actions are copied
            // as they are.
            action = motionEvent.getAction();
            pointerCount = motionEvent.getPointerCount();
            if (DEBUG_ONEPLUS) {
                Log.d("OpViewRootImplManager", "action:    " + action + "size:  " + size + "  pointerCount:  " + pointerCount);
            }
            metaState = motionEvent.getMetaState();
            int buttonState = motionEvent.getButtonState();
            xPrecision = motionEvent.getXPrecision();
            yPrecision = motionEvent.getYPrecision();
            deviceId = motionEvent.getDeviceId();
            edgeFlags = motionEvent.getEdgeFlags();
            source = motionEvent.getSource();
            flags = motionEvent.getFlags();
            for (Map.Entry<Integer, TouchPanelFilter> entry : algoArr.entrySet()) {
                MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                // Looks up each tracked id in the event and copies its properties and coords
                // before the filter is updated with the raw x and y.
                pointerIndex = motionEvent.findPointerIndex(entry.getKey().intValue());
                motionEvent.getPointerProperties(pointerIndex, pointerProperties);
                motionEvent.getPointerCoords(pointerIndex, pointerCoords);
                TouchPanelFilter filter = entry.getValue();
                filter.update(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), DELTA_T);
                // Only AXIS_X and AXIS_Y are replaced; other axes keep the raw values.
                pointerCoords.setAxisValue(MotionEvent.AXIS_X, filter.getPositionX());
                pointerCoords.setAxisValue(MotionEvent.AXIS_Y, filter.getPositionY());
                properties[i] = pointerProperties;
                coords[i] = pointerCoords;
                i = i + 1;
            }
            // All other event fields come unchanged from the source event.
            return MotionEvent.obtain(downTime, eventTime, action, pointerCount, properties, coords, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        } catch (Exception e) {
            Log.e(TAG, "return null for index:" + pointerIndex + " pointerCount:" + pointerCount, e);
            return null;
        }
    }

    /**
     * Puts a fresh filter under the id, replacing any existing one.
     */
    public void addMotionEventToAlgoArr(int id, boolean isNative, String config) {
        if (isNative) {
            mNativeTouchPanelFilterArr.put(id, TouchPanelFilter.create(config));
        } else {
            mTouchPanelFilterArr.put(id, TouchPanelFilter.create(config));
        }
    }

    /**
     * Calling this again keeps the existing maps and their filters.
     */
    public void init(){
        if (mTouchPanelFilterArr == null) {
            mTouchPanelFilterArr = new HashMap<>();
        }
        if (mNativeTouchPanelFilterArr == null) {
            mNativeTouchPanelFilterArr = new HashMap<>();
        }
    }
}
