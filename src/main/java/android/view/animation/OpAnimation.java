/*
 * Maps an animation name read during inflation to one of three custom Animation subclasses, each
 * built from the given context and attributes. Any other name returns null, so the caller decides
 * what to do with unknown names. The verbose logging runs only when the build's debug flag is set.
 */
package android.view.animation;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

/**
 * Creates an Op animation from its name.
 */
public class OpAnimation implements IOpAnimation {

    private static final String TAG = "OpAnimation";
    
    public Animation getOpAnimationFromString(Context context, String name,
            AttributeSet attrs) {
        if(Build.DEBUG_ONEPLUS){
            Log.v(TAG, "getOpAnimationFromString(): opAnimation Name="+name);
        }
        Animation opAnimation = null;
        // Name matching is exact and case-sensitive, and a null name throws here.
        if(name.equals("opTranslate")){
            if(Build.DEBUG_ONEPLUS){
                Log.v(TAG, "getOpAnimationFromString(): new OpTranslateAnimation");
            }
            opAnimation = new OpTranslateAnimation(context,attrs);
        }else if(name.equals("opScale")){
            if(Build.DEBUG_ONEPLUS){
                Log.v(TAG, "getOpAnimationFromString(): new OpScaleAnimation");
            }
            opAnimation = new OpScaleAnimation(context,attrs);
        }else if(name.equals("opTranslateFromTo")){
            if(Build.DEBUG_ONEPLUS){
                Log.v(TAG, "getOpAnimationFromString(): new OpTranslateFromToAnimation");
            }
            opAnimation = new OpTranslateFromToAnimation(context, attrs);
        }

        // Stays null for any name not matched above.
        return opAnimation;
    }

}
