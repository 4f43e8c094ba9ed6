/*
 * Behaves as a plain TranslateAnimation: the only constructor passes context and attributes to the
 * superclass, adding nothing of its own.
 */
package android.view.animation;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A translate animation whose from and to deltas come from the stock {@code <translate>} attributes.
 */
public class OpTranslateFromToAnimation extends TranslateAnimation {
    public OpTranslateFromToAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
