/*
 * Defines the shared contract for touch-position filters and builds filters from a text pattern.
 * create parses the pattern recursively: it splits on "|" first, then on ">", and each remaining
 * piece names a leaf filter with comma-separated arguments. getOrCreate keeps one filter per
 * integer id in a static map and rebuilds it once the "vendor.touchpanel.filter" system property
 * no longer equals the cached pattern. alloc adds a reset on top of that, so callers always start
 * from an empty state. Callers feed samples through update, ask for in-between points with interp,
 * and read the latest position through current or the getPosition accessors.
 */
package android.view;

import android.os.SystemProperties;

import java.util.HashMap;

public abstract class TouchPanelFilter {
    public final String pattern;

    public static class Point {
        final float x;
        final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Point add(Point p) {
            return new Point(x + p.x, y + p.y);
        }

        public Point sub(Point p) {
            return new Point(x - p.x, y - p.y);
        }

        public Point mul(float dt) {
            return new Point(x * dt, y * dt);
        }

        public Point div(float dt) {
            return new Point(x / dt, y / dt);
        }

        public boolean longerThan(float length) {
            // Compares squared lengths, so no square root is needed. For example, (3,4) has a
            // squared length of 25, so longerThan(4) is true (25 > 16) and longerThan(5) is false.
            return x * x + y * y > length * length;
        }

        /**
         * Compares both coordinates with exact float equality. This overload takes a Point rather
         * than an Object, so Object.equals and hash-based collections still compare by identity.
         */
        public boolean equals(Point p) {
            return (x == p.x) && (y == p.y);
        }
    }

    public TouchPanelFilter(String _pattern) {
        pattern = _pattern;
    }

    public abstract void reset();

    public abstract TouchPanelFilter.Point update(float x, float y, float dt);

    public abstract TouchPanelFilter.Point interp(float dt);

    public abstract TouchPanelFilter.Point current();

    public float getPositionX() {
        TouchPanelFilter.Point p = current();
        if (p == null) {
            // -1.0f means there is no position yet, for example before the first update or right
            // after reset; the same holds for getPositionY.
            return -1.0f;
        }
        return p.x;
    }

    public float getPositionY() {
        TouchPanelFilter.Point p = current();
        if (p == null) {
            return -1.0f;
        }
        return p.y;
    }

    public static TouchPanelFilter create(String str) {
        // "|" is checked before ">", so "a>b|c" becomes a "|" chain of "a>b" and "c". split takes
        // a regex, which is why the pipe is escaped.
        if (str.contains("|")) {
            String[] filterStrings = str.split("\\|");
            TouchPanelFilter[] filters = new TouchPanelFilter[filterStrings.length];

            for (int i = 0; i < filters.length; i++) {
                filters[i] = create(filterStrings[i]);
            }

            return new PipeFilters(str, filters, true);
        } else if (str.contains(">")) {
            String[] filterStrings = str.split(">");
            TouchPanelFilter[] filters = new TouchPanelFilter[filterStrings.length];

            for (int i = 0; i < filters.length; i++) {
                filters[i] = create(filterStrings[i]);
            }

            return new PipeFilters(str, filters, false);
        } else {
            // A leaf pattern gives the filter name followed by its arguments. For example,
            // "fixed,2,3" yields x=2 and y=3. A known name with too few parts, such as "interp,4",
            // falls through to the raw default. Arguments that are not numbers throw
            // NumberFormatException.
            String[] args = str.split(",");

            if (args[0].equals("raw")) {
                return new RawPoints(str);

            } else if (args[0].equals("fixed") && (args.length >= 3)) {
                float x = Float.parseFloat(args[1]);
                float y = Float.parseFloat(args[2]);
                return new FixedPoints(str, x, y);

            } else if (args[0].equals("interp") && (args.length >= 3)) {
                int interpNum = Integer.parseInt(args[1]);
                float maxGap = Float.parseFloat(args[2]);
                return new LinearInterpolator(str, interpNum, maxGap);

            } else if (args[0].equals("kalman")) {
                // With fewer than three parts, the no-argument Kalman constructor is used; parts
                // beyond the third are ignored.
                if (args.length >= 3) {
                    float noiseVar = Float.parseFloat(args[1]);
                    float pullBackThresh = Float.parseFloat(args[2]);
                    return new KalmanFilter(str, noiseVar, pullBackThresh);
                } else {
                    return new KalmanFilter(str);
                }

            } else {
                // return raw as default
                return new RawPoints("[error]" + str);
            }
        }
    }

    // get a new filter from system property
    public static TouchPanelFilter create() {
        // Falls back to "raw" when the property is unset, so a plain pass-through filter results.
        String pattern = SystemProperties.get("vendor.touchpanel.filter", "raw");
        return create(pattern);
    }

    // returns the filter cached for the given ID, after resetting it
    public static TouchPanelFilter alloc(int id) {
        TouchPanelFilter ret = getOrCreate(id);
        // The reset applies to a cached filter as well, so a reused filter drops whatever state it
        // held from earlier touches.
        ret.reset();
        return ret;
    }

    /**
     * Keyed by caller id; an entry is replaced when the pattern changes and is never removed.
     */
    private static HashMap<Integer, TouchPanelFilter> cachedFilters = new HashMap<Integer, TouchPanelFilter>();

    // reuses the cached filter unless the system property pattern has changed
    public static TouchPanelFilter getOrCreate(int id) {
        String pattern = SystemProperties.get("vendor.touchpanel.filter", "raw");
        if (cachedFilters.containsKey(id)) {
            TouchPanelFilter ret = cachedFilters.get(id);
            // A cached filter is returned only if its stored pattern still equals the current
            // property value; otherwise a new one is built below and overwrites the entry.
            if (ret.pattern.equals(pattern)) {
                return ret;
            }
        }

        TouchPanelFilter ret = create(pattern);
        cachedFilters.put(id, ret);
        return ret;
    }

}
