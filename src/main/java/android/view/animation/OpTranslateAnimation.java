/*
 * Adds no behaviour to TranslateAnimation; the constructor only hands its context and attributes
 * to it.
 */
package android.view.animation;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A translate animation read from the stock {@code <translate>} attributes.
 */
public class OpTranslateAnimation extends TranslateAnimation {
    public OpTranslateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
