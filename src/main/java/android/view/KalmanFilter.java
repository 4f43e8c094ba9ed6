/*
 * Smooths a stream of touch positions with two independent Kalman filters, one per axis, each
 * tracking a position and a velocity. Each update pushes the raw sample into a short history and
 * estimates velocity from the last two samples. It then picks the process noise from a speed
 * table, runs both axis filters with that position and velocity as the measurement, and pulls the
 * result back toward the raw point if it strays too far. reset rebuilds both filters and the
 * history. Vec2 and Mat2x2 are small mutable helpers whose assign methods write into the receiver
 * and return it for chaining.
 */
package android.view;

import android.os.Trace;

class KalmanFilter extends TouchPanelFilter {
    /**
     * With this true, update ignores its deltaT argument and uses 1, so velocities come out in
     * position units per sample.
     */
    private static final boolean FIXED_DELTA_T = true;
    /**
     * With a velocity window of 1, only the newest two entries are ever read.
     */
    private static final int HISTORY_QUEUE_DEPTH = 3;
    private static final float NOISE_VARIANCE = 2.0f;
    private static final float RESTRICT_THRESHOLD = 1.0f;
    private static final int VELOCITY_MEASURING_WINDOW_LENGTH = 1;
    /**
     * Each row pairs a speed floor with a process noise value v, applied as q = diag(v, 3v) on
     * both axes; a larger v makes the filter follow the measurements more closely.
     */
    private static final float[][] VELOCITY_QVALUE_TABLE = new float[][]{new float[]{20.0f, 50.0f}, new float[]{10.0f, 10.0f}, new float[]{5.0f, 1.0f}, new float[]{1.0f, 0.01f}, new float[]{0.5f, 0.01f}, new float[]{0.0f, 0.01f}};
    SingleKalmanFilter kfx;
    SingleKalmanFilter kfy;
    PointsQueue history;
    TouchPanelFilter.Point currentPoint;
    /**
     * Passed to each axis filter, where it sets the measurement noise R = diag(noiseVar,
     * 2·noiseVar).
     */
    float noiseVar;
    /**
     * Largest allowed distance between the filtered and the raw position; zero or less turns the
     * pull-back off.
     */
    float pullBackThresh;

    static final class Vec2 {
        public float v0;
        public float v1;

        public Vec2(float v0, float v1) {
            this.v0 = v0;
            this.v1 = v1;
        }

        public boolean equals(Vec2 v) {
            return this.v0 == v.v0 && this.v1 == v.v1;
        }

        /**
         * Every assign method ends here, and Java evaluates all arguments before the body runs, so
         * calls like v.assignSub(v, w) that pass the receiver as an operand read the old values.
         */
        public Vec2 set(float v0, float v1) {
            this.v0 = v0;
            this.v1 = v1;
            return this;
        }

        public Vec2 assignAdd(Vec2 a, Vec2 b) {
            return set(a.v0 + b.v0, a.v1 + b.v1);
        }

        public Vec2 assignSub(Vec2 a, Vec2 b) {
            return set(a.v0 - b.v0, a.v1 - b.v1);
        }

        public Vec2 assignMul(Vec2 v, float factor) {
            return set(v.v0 * factor, v.v1 * factor);
        }

        /**
         * Matrix times column vector, row by row.
         */
        public Vec2 assignMul(Mat2x2 m, Vec2 v) {
            return set((m.m00 * v.v0) + (m.m01 * v.v1), (m.m10 * v.v0) + (m.m11 * v.v1));
        }

        public float square() {
            return (this.v0 * this.v0) + (this.v1 * this.v1);
        }
    }

    static final class Mat2x2 {
        public float m00;
        public float m01;
        public float m10;
        public float m11;

        public Mat2x2(float m00, float m01, float m10, float m11) {
            this.m00 = m00;
            this.m01 = m01;
            this.m10 = m10;
            this.m11 = m11;
        }

        public boolean equals(Mat2x2 m) {
            return this.m00 == m.m00 && this.m01 == m.m01 && this.m10 == m.m10 && this.m11 == m.m11;
        }

        public static Mat2x2 eye(float factor) {
            return new Mat2x2(factor, 0.0f, 0.0f, factor);
        }

        public static Mat2x2 zero() {
            return new Mat2x2(0.0f, 0.0f, 0.0f, 0.0f);
        }

        /**
         * As with Vec2.set, all four new entries are computed as arguments first, so in-place
         * products such as predictP.assignMul(predictP, p) read the old entries, not half-updated
         * ones.
         */
        public Mat2x2 set(float m00, float m01, float m10, float m11) {
            this.m00 = m00;
            this.m01 = m01;
            this.m10 = m10;
            this.m11 = m11;
            return this;
        }

        public Mat2x2 assignEye(float factor) {
            return set(factor, 0.0f, 0.0f, factor);
        }

        public Mat2x2 assignZero() {
            return set(0.0f, 0.0f, 0.0f, 0.0f);
        }

        public Mat2x2 assign(Mat2x2 m) {
            return set(m.m00, m.m01, m.m10, m.m11);
        }

        public Mat2x2 assignAdd(Mat2x2 a, Mat2x2 b) {
            return set(a.m00 + b.m00, a.m01 + b.m01, a.m10 + b.m10, a.m11 + b.m11);
        }

        public Mat2x2 assignSub(Mat2x2 a, Mat2x2 b) {
            return set(a.m00 - b.m00, a.m01 - b.m01, a.m10 - b.m10, a.m11 - b.m11);
        }

        /**
         * Standard 2x2 product a·b, with a on the left.
         */
        public Mat2x2 assignMul(Mat2x2 a, Mat2x2 b) {
            return set((a.m00 * b.m00) + (a.m01 * b.m10), (a.m00 * b.m01) + (a.m01 * b.m11), (a.m10 * b.m00) + (a.m11 * b.m10), (a.m10 * b.m01) + (a.m11 * b.m11));
        }

        public Mat2x2 assignTranspose(Mat2x2 m) {
            return set(m.m00, m.m10, m.m01, m.m11);
        }

        /**
         * Inverts through the adjugate divided by the determinant; for example, diag(2, 4) gives
         * diag(0.5, 0.25).
         */
        public Mat2x2 assignInv(Mat2x2 m) {
            float det = (m.m00 * m.m11) - (m.m01 * m.m10);
            return set(m.m11 / det, (-m.m01) / det, (-m.m10) / det, m.m00 / det);
        }
    }

    /**
     * One-dimensional constant-velocity Kalman filter whose state is (position, velocity) and
     * whose measurement is that same pair, so the observation matrix is the identity.
     */
    static final class SingleKalmanFilter {
        /**
         * Scratch objects reused on every update to avoid allocation; each is overwritten within
         * update before it is read.
         */
        private Mat2x2 gain = Mat2x2.zero();
        private Vec2 measureState = new Vec2(0.0f, 0.0f);
        private Vec2 predictState = new Vec2(0.0f, 0.0f);
        private Mat2x2 predictP = Mat2x2.zero();
        Mat2x2 p;
        Mat2x2 q;
        Mat2x2 r;
        public Vec2 state;
        private Mat2x2 transition = Mat2x2.zero();
        private Mat2x2 transitionT = Mat2x2.zero();

        /**
         * Starts with unit covariance P and process noise Q = 0.01·I, and gives measured velocity
         * twice the noise variance of measured position, so velocity is trusted less.
         */
        public SingleKalmanFilter(float noiseVariance) {
            this.state = new Vec2(0.0f, 0.0f);
            this.p = Mat2x2.eye(1.0f);
            this.q = Mat2x2.eye(0.01f);
            this.r = new Mat2x2(noiseVariance, 0.0f, 0.0f, noiseVariance * 2.0f);
        }

        /**
         * Sets the state directly and leaves P as it is.
         */
        public void setInitial(float position, float velocity) {
            this.state.v0 = position;
            this.state.v1 = velocity;
        }

        /**
         * Predicts x' = F·x with F = [[1, dt], [0, 1]] and P' = F·P·Fᵀ + Q, then computes the gain
         * K = P'·(P' + R)⁻¹, corrects x = x' + K·(z − x') with z the measured pair, and finally
         * sets P = (I − K)·P'. With dt 1, state (10, 3) predicts (13, 3).
         */
        public void update(float position, float velocity, float deltaT) {
            this.transition.set(1.0f, deltaT, 0.0f, 1.0f);
            this.predictState.assignMul(this.transition, this.state);
            this.transitionT.assignTranspose(this.transition);
            // Order matters: F·P is formed first, then multiplied by Fᵀ on the right.
            this.predictP.assign(this.transition);
            this.predictP.assignMul(this.predictP, this.p);
            this.predictP.assignMul(this.predictP, this.transitionT);
            this.predictP.assignAdd(this.predictP, this.q);
            this.gain.assignAdd(this.predictP, this.r);
            this.gain.assignInv(this.gain);
            this.gain.assignMul(this.predictP, this.gain);
            this.measureState.set(position, velocity);
            this.measureState.assignSub(this.measureState, this.predictState);
            this.measureState.assignMul(this.gain, this.measureState);
            this.state.assignAdd(this.predictState, this.measureState);
            // Builds I − K in p, then multiplies it by the predicted covariance.
            this.p.assignEye(1.0f);
            this.p.assignSub(this.p, this.gain);
            this.p.assignMul(this.p, this.predictP);
        }

        public float getPosition() {
            return this.state.v0;
        }

        public float getVelocity() {
            return this.state.v1;
        }
    }

    /**
     * Fixed-capacity history with the newest sample at index 0; each insert shifts older samples
     * one slot toward the end and drops the oldest once full.
     */
    static final class PointsQueue {
        float[] dtList;
        float[] xList;
        float[] yList;
        int size;

        public PointsQueue(int maxSize) {
            this.xList = new float[maxSize];
            this.yList = new float[maxSize];
            this.dtList = new float[maxSize];
            this.size = 0;
        }

        public void insert(float x, float y, float deltaT) {
            for (int i = this.dtList.length - 1; i > 0; i--) {
                this.xList[i] = this.xList[i - 1];
                this.yList[i] = this.yList[i - 1];
                this.dtList[i] = this.dtList[i - 1];
            }
            this.xList[0] = x;
            this.yList[0] = y;
            this.dtList[0] = deltaT;
            // size saturates at capacity; a queue of capacity 3 that has received 5 inserts holds
            // the last 3 with size 3.
            if (this.size < this.dtList.length) {
                this.size++;
            }
        }

        public int getSize() {
            return this.size;
        }

        public int getCapacity() {
            return this.dtList.length;
        }

        /**
         * A negative index counts back from size, so −1 is the oldest stored sample; an index at
         * or past size is clamped to the oldest.
         */
        public Vec2 getPoint(int index) {
            if (index < 0) {
                index += this.size;
            } else if (index >= this.size) {
                index = this.size - 1;
            }
            return new Vec2(this.xList[index], this.yList[index]);
        }

        /**
         * Returns point[endIndex] − point[startIndex]; only startIndex is normalised the way
         * getPoint does it, and endIndex is used as given.
         */
        public Vec2 getMove(int endIndex, int startIndex) {
            if (startIndex < 0) {
                startIndex += this.size;
            } else if (startIndex >= this.size) {
                startIndex = this.size - 1;
            }
            return new Vec2(this.xList[endIndex] - this.xList[startIndex], this.yList[endIndex] - this.yList[startIndex]);
        }

        /**
         * Sums the time steps of entries endIndex up to startIndex − 1, with startIndex capped at
         * size; for example, (0, 1) returns dtList[0].
         */
        public float getDeltaTime(int endIndex, int startIndex) {
            if (startIndex > this.size) {
                startIndex = this.size;
            }
            float sum = 0.0f;
            while (endIndex < startIndex) {
                sum += this.dtList[endIndex];
                endIndex++;
            }
            return sum;
        }

        /**
         * Takes the displacement from the sample windowLength back to the newest and divides it by
         * the time spanned; samples (10, 20) then (13, 24) with fixed dt 1 give (3, 4).
         */
        public Vec2 calcLatestVelocity(int windowLength) {
            Vec2 move = getMove(0, windowLength);
            return move.assignMul(move, 1.0f / getDeltaTime(0, windowLength));
        }
    }

    /**
     * Uses the default noise variance of 2 and pull-back threshold of 1.
     */
    public KalmanFilter(String pattern) {
        this(pattern, NOISE_VARIANCE, RESTRICT_THRESHOLD);
    }

    public KalmanFilter(String pattern, float noiseVar, float pullBackThresh) {
        super(pattern);
        this.noiseVar = noiseVar;
        this.pullBackThresh = pullBackThresh;
        // reset reads noiseVar, so both fields are set before this call.
        reset();
    }

    /**
     * Also clears the velocity history, so the next update is treated as a first sample again.
     */
    public void reset() {
        this.kfx = new SingleKalmanFilter(this.noiseVar);
        this.kfy = new SingleKalmanFilter(this.noiseVar);
        this.history = new PointsQueue(HISTORY_QUEUE_DEPTH);
        // current returns (0, 0) until the first update.
        this.currentPoint = new TouchPanelFilter.Point(0.0f, 0.0f);
    }

    private static float vecLen(float x, float y) {
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    public TouchPanelFilter.Point update(float x, float y, float deltaT) {
        // The trace section brackets the whole update, and the method has no early return between
        // begin and end.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "KalmanFilterUpdate");
        deltaT = FIXED_DELTA_T ? 1.0f : deltaT;
        this.history.insert(x, y, deltaT);
        // A velocity needs two samples, so the first sample after reset only seeds both filters at
        // the raw position with zero velocity and is returned unchanged.
        if (this.history.getSize() <= VELOCITY_MEASURING_WINDOW_LENGTH) {
            this.kfx.setInitial(x, 0.0f);
            this.kfy.setInitial(y, 0.0f);
        } else {
            Vec2 velocity = this.history.calcLatestVelocity(VELOCITY_MEASURING_WINDOW_LENGTH);
            float velocitySqr = velocity.square();
            int length = VELOCITY_QVALUE_TABLE.length;
            int i = 0;
            // Rows go from the fastest floor down; the first row whose floor is exceeded decides.
            // When no row matches, q keeps its previous value.
            while (i < length) {
                float[] pair = VELOCITY_QVALUE_TABLE[i];
                float floor = pair[0];
                float value = pair[1];
                // Compares squares to avoid a square root. Velocity (3, 4) has square 25, which
                // fails floors 20, 10 and 5 (25 is not above 25) and matches floor 1, giving q =
                // diag(0.01, 0.03).
                if (velocitySqr > floor * floor) {
                    this.kfx.q = new Mat2x2(value, 0.0f, 0.0f, 3.0f * value);
                    this.kfy.q = new Mat2x2(value, 0.0f, 0.0f, 3.0f * value);
                    break;
                }
                i++;
            }
            // The velocity from the history is fed in as the second component of each axis's
            // measurement.
            this.kfx.update(x, velocity.v0, deltaT);
            this.kfy.update(y, velocity.v1, deltaT);
            if (this.pullBackThresh > 0.0f) {
                float distanceX = this.kfx.getPosition() - x;
                float distanceY = this.kfy.getPosition() - y;
                float distance = vecLen(distanceX, distanceY);
                // Keep the filtered position within pullBackThresh of the raw input
                if (distance > this.pullBackThresh) {
                    // Scales the offset down to the threshold: filtered (12, 20), raw (10, 20) and
                    // threshold 1 give distance 2 and rate 0.5, so the position becomes (11, 20);
                    // velocity is left as it is.
                    float rate = this.pullBackThresh / distance;
                    this.kfx.state.v0 = (rate * distanceX) + x;
                    this.kfy.state.v0 = (rate * distanceY) + y;
                }
            }
        }
        // Allocates a new Point each time, so a point returned earlier is not changed by this
        // assignment.
        this.currentPoint = new TouchPanelFilter.Point(this.kfx.getPosition(), this.kfy.getPosition());
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        return current();
    }

    public TouchPanelFilter.Point interp(float deltaT) {
        return null;
    }

    public TouchPanelFilter.Point current() {
        return this.currentPoint;
    }
}
