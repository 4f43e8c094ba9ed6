/*
 * Empty class with one no-argument constructor; it holds no state.
 */
package android.os;

/**
 * Created by the OneplusContextImpl registry; nothing calls a member on it.
 */
public class OpDiagnoseUtils {
    public OpDiagnoseUtils() {
    }
}
