/*
 * Chains touch-position filters so each raw sample passes through them in order, with the point
 * returned by one filter fed into the next. The constructor flag picks one of two ways of
 * producing in-between points when no new sample has arrived. The last filter's stored state is
 * what current() reports for the whole chain.
 */
package android.view;

class PipeFilters extends TouchPanelFilter {

    TouchPanelFilter[] mFilters;
    boolean mInterpByLastOne;  // interp(): true: call last filter's interp  false: call "update" of last filters

    public PipeFilters(String _pattern, TouchPanelFilter[] filters, boolean interpByLastOne) {
        super(_pattern);

        mFilters = filters;
        mInterpByLastOne = interpByLastOne;
        // Resetting here clears every child filter, so a newly built chain starts with no stored
        // position.
        reset();
    }

    public void reset() {
        for (TouchPanelFilter filter : mFilters) {
            filter.reset();
        }
    }

    public TouchPanelFilter.Point update(float x, float y, float dt) {
        TouchPanelFilter.Point p = new TouchPanelFilter.Point(x, y);
        for (TouchPanelFilter filter : mFilters) {
            // Each filter's update must return a point, because its x and y become the input of
            // the next filter.
            p = filter.update(p.x, p.y, dt);
        }
        return p;
    }

    public TouchPanelFilter.Point interp(float dt) {
        if (mInterpByLastOne) {
            TouchPanelFilter.Point ret = null;
            for (TouchPanelFilter filter : mFilters) {
                // Every filter's interp is called so that each stage advances, but only the last
                // filter's result is kept; earlier results are discarded.
                ret = filter.interp(dt);
            }
            return ret;
        } else {
            TouchPanelFilter.Point p = null;
            for (TouchPanelFilter filter : mFilters) {
                // The first filter whose interp gives a non-null point starts the chain, and every
                // later filter receives that point through update. With a RawPoints at the head,
                // its null lets the next filter's interp supply the point. The result is null if
                // no filter interpolates.
                if (p == null) {
                    p = filter.interp(dt);
                } else {
                    p = filter.update(p.x, p.y, dt);
                }
            }
            return p;
        }
    }

    public TouchPanelFilter.Point current() {
        // Reads only the last filter, so the chain needs at least one filter here.
        return mFilters[mFilters.length - 1].current();
    }
}
