/*
 * Holds one public static flag with no accessors; it starts as false.
 */
package com.ixlalor.theme;

/**
 * Whether the font helper is on. The host sets the flag; OneplusContextImpl reads it once, when it
 * is built, to decide whether to register OpFontHelper.
 */
public class OpFontHelperInjector {
    public static boolean sFeatureEnable;
}
