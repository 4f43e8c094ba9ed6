/*
 * Acts as a filter that ignores its input: update and current both return the point fixed at
 * construction, and reset changes nothing.
 */
package android.view;

class FixedPoints extends TouchPanelFilter {
    TouchPanelFilter.Point pos;

    public FixedPoints(String pattern, float x, float y) {
        super(pattern);
        this.pos = new TouchPanelFilter.Point(x, y);
    }

    public void reset() {
    }

    public TouchPanelFilter.Point update(float x, float y, float deltaT) {
        return this.pos;
    }

    public TouchPanelFilter.Point interp(float deltaT) {
        return null;
    }

    public TouchPanelFilter.Point current() {
        return this.pos;
    }
}
