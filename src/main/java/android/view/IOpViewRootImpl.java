/*
 * Contract for view-root hooks that rework motion events, for a game shake config or through
 * TouchPanelFilter entries keyed by id, plus an init call.
 */
package android.view;

import java.util.HashMap;

public interface IOpViewRootImpl {
    MotionEvent processGameShakeMotionEvent(MotionEvent motionEvent, boolean isNative, String config);

    MotionEvent processPointerCoords(MotionEvent motionEvent, HashMap<Integer, TouchPanelFilter> algoArr);

    void addMotionEventToAlgoArr(int id, boolean isNative, String config);

    void init();
}
