/*
 * Constants naming the system modes, plus two status codes for entering and leaving a mode.
 */
package com.ixlalor.core.oimc;

/**
 * Statics of OIMCMode.
 *
 */

public class OIMCMode {

    /**
     * Enter and exit are distinct non-zero codes, 1 and 2.
     */
    public static final int MODE_ENTER = 1;
    public static final int MODE_EXIT  = 2;

    public static final String SYSTEM_MODE   = "SystemMode";
    public static final String GAME_MODE     = "GameMode";
    public static final String READ_MODE     = "ReadMode";
    public static final String NIGHT_MODE    = "NightMode";
    public static final String FINGERPRINT_MODE = "FingerPrintMode";
    public static final String ZEN_MODE = "ZenMode";
    public static final String CAR_MODE = "CarMode";
    public static final String COLOR_READ_MODE = "ColorReadMode";
    public static final String GOOGLE_MATRIX_MODE = "GoogleMatrixMode";

    /**
     * Lists eight of the nine mode names; SYSTEM_MODE is left out, so any loop over MODES never
     * visits it.
     */
    public static final String MODES[] = {GAME_MODE, READ_MODE, NIGHT_MODE, FINGERPRINT_MODE, ZEN_MODE, CAR_MODE, COLOR_READ_MODE, GOOGLE_MATRIX_MODE};


}
