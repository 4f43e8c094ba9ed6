/*
 * Adds nothing to ScaleAnimation; the constructor passes context and attributes straight to it.
 */
package android.view.animation;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scale animation read from the stock {@code <scale>} attributes.
 */
public class OpScaleAnimation extends ScaleAnimation {
    public OpScaleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
