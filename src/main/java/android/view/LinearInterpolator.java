/*
 * Eases the output toward each new raw point over several calls, stepping through fixed fractions
 * of the way from a start point to the latest target, and jumps straight to the input when it lies
 * farther than mMaxGap from the start.
 */
package android.view;

class LinearInterpolator extends TouchPanelFilter {
    int mInterpNum;
    float mMaxGap;
    int mProgress;
    TouchPanelFilter.Point mStart;
    TouchPanelFilter.Point mTarget;
    /**
     * Fraction of the way to the target for each step; mInterpNum must be at most 4 because
     * mProgress indexes this five-entry array.
     */
    float[] progresses = new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f};

    public LinearInterpolator(String pattern, int interpNum, float maxGap) {
        super(pattern);
        this.mInterpNum = interpNum;
        this.mMaxGap = maxGap;
        reset();
    }

    public void reset() {
        this.mStart = null;
        this.mTarget = null;
        this.mProgress = 0;
    }

    public TouchPanelFilter.Point update(float x, float y, float deltaT) {
        TouchPanelFilter.Point point = new TouchPanelFilter.Point(x, y);
        if (this.mTarget == null) {
            this.mStart = point;
            this.mTarget = point;
            this.mProgress = 0;
            return point;
        }
        if (!point.equals(this.mTarget)) {
            // Restarts from the position shown so far, so a new target does not cause a jump.
            this.mStart = current();
            this.mTarget = point;
            this.mProgress = 0;
        }
        if (point.sub(this.mStart).longerThan(this.mMaxGap)) {
            this.mStart = point;
            this.mTarget = point;
            this.mProgress = 0;
        }
        return interp(deltaT);
    }

    public TouchPanelFilter.Point interp(float deltaT) {
        if (this.mProgress < this.mInterpNum) {
            this.mProgress++;
        }
        return current();
    }

    public TouchPanelFilter.Point current() {
        if (this.mStart == null || this.mTarget == null) {
            return null;
        }
        // With start (0, 0) and target (8, 0), progress 1 gives (2, 0) and progress 2 gives (4,
        // 0).
        return this.mTarget.sub(this.mStart).mul(this.progresses[this.mProgress]).add(this.mStart);
    }
}
