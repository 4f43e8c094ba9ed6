/*
 * Contract that builds an Animation from a name and XML attributes.
 */
package android.view.animation;

import android.content.Context;
import android.util.AttributeSet;

public interface IOpAnimation {
    Animation getOpAnimationFromString(Context context, String name, AttributeSet attrs);
}
