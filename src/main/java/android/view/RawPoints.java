/*
 * Passes each sample through unchanged and remembers it as the current position. It never produces
 * interpolated points, and after reset current() returns null until the next update.
 */
package android.view;

class RawPoints extends TouchPanelFilter {

    TouchPanelFilter.Point pos;

    public RawPoints() {
        super("raw");
    }

    public RawPoints(String _pattern) {
        super(_pattern);
    }

    public void reset() {
        pos = null;
    }

    public TouchPanelFilter.Point update(float x, float y, float dt) {
        pos = new TouchPanelFilter.Point(x, y);
        return pos;
    }

    public TouchPanelFilter.Point interp(float dt) {
        return null;
    }

    public TouchPanelFilter.Point current() {
        return pos;
    }
}
