/*
 * Builds animations by name through the registry's animation entry, feeding each one the
 * attributes of a stock animation resource, and checks the class it returns and the matrix it
 * produces. The attrs helper leaves a resource parser on the wanted element, so the parser serves
 * as that element's attribute set. matrixAt runs one frame of an animation into a fresh
 * Transformation and reads the nine matrix values.
 */
package android.view.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Matrix;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class OpAnimationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The attributes of the first {@code tag} element of a stock animation resource. */
    private XmlResourceParser attrs(int animId, String tag) throws Exception {
        XmlResourceParser parser = context.getResources().getAnimation(animId);
        // The loop has an empty body: each next() moves one event forward, and it stops only on a
        // start tag with the wanted name, so the returned parser's attributes are that element's.
        while (parser.next() != XmlPullParser.START_TAG || !tag.equals(parser.getName())) {
        }
        return parser;
    }

    private static float[] matrixAt(Animation animation, float time) {
        Transformation t = new Transformation();
        // applyTransformation is protected, and this test sits in android.view.animation so it can
        // call it directly; the time is the interpolated fraction, 0 at the start and 1 at the
        // end.
        animation.applyTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values;
    }

    @Test
    public void namedAnimationsAreBuiltFromTheirAttributes() throws Exception {
        // The feature list is set before the registry is built, because queryInterface leaves out
        // entries whose feature id is absent.
        ShadowSystemProperties.override("ro.ixlalor.features", "176");
        IOpAnimation op = (IOpAnimation) new OneplusContextImpl().queryInterface(EType.ONEPLUS_ANIMATION);

        Animation translate = op.getOpAnimationFromString(context, "opTranslate", attrs(android.R.anim.slide_in_left, "translate"));
        assertTrue(translate instanceof OpTranslateAnimation);
        // The 400 duration comes from the resource's attributes, not from a default of the
        // animation class.
        assertEquals(400, translate.getDuration());
        // The view is 100x100 and its parent 1000x1000; relative values resolve against these
        // sizes, so the start X offset comes out as -500 and the end offset as 0.
        translate.initialize(100, 100, 1000, 1000);
        assertEquals(-500f, matrixAt(translate, 0f)[Matrix.MTRANS_X], 1e-3f);
        assertEquals(0f, matrixAt(translate, 1f)[Matrix.MTRANS_X], 1e-3f);

        int growFadeIn = context.getResources().getIdentifier("grow_fade_in", "anim", "android");
        Animation scale = op.getOpAnimationFromString(context, "opScale", attrs(growFadeIn, "scale"));
        assertTrue(scale instanceof OpScaleAnimation);
        scale.initialize(100, 100, 1000, 1000);
        assertEquals(0.9f, matrixAt(scale, 0f)[Matrix.MSCALE_X], 1e-3f);
        assertEquals(0.9f, matrixAt(scale, 0f)[Matrix.MSCALE_Y], 1e-3f);

        Animation fromTo = op.getOpAnimationFromString(context, "opTranslateFromTo", attrs(android.R.anim.slide_in_left, "translate"));
        assertTrue(fromTo instanceof OpTranslateFromToAnimation);
        // alpha is not a name this entry builds, so it returns null rather than a stock animation.
        assertNull(op.getOpAnimationFromString(context, "alpha", attrs(android.R.anim.fade_in, "alpha")));
    }
}
