/*
 * Plain holder of a paint's colour, colour filter, shader and filter colour, with no logic of its
 * own.
 */
package com.ixlalor.theme;

import android.graphics.ColorFilter;
import android.graphics.Shader;

/**
 * A paint as it was before force dark processing, so it can be put back after the draw.
 */
public class RealPaintState {
    public int color;
    public ColorFilter colorFilter;
    public Shader shader;
    /** The colour of a PorterDuffColorFilter, which processing may change in place. */
    public int porterDuffColor;
}
