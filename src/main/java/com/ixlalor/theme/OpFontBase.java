/*
 * Holds shared constants and static state for the font feature. This covers fixed paths for
 * system, preset, downloaded and working font files, and lists of packages, font families and
 * languages that get special handling. It also maps link files in the work directory to system
 * font files, and keeps mutable static flags about the current font. It supplies the logging
 * helpers that FontKiller forwards to; these tag every message alike and print debug output only
 * when DEBUG is set.
 */
package com.ixlalor.theme;

import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Slog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpFontBase {
    protected static final String TAG = "OPDFont";
    /**
     * Read once at class load; it gates logd and loga.
     */
    protected static final boolean DEBUG = Build.DEBUG_ONEPLUS;
    /**
     * Read once from persist.sys.font.annoying, defaulting to false. It is not final, so it can be
     * changed at run time, and loga prints only while both it and DEBUG are true.
     */
    protected static boolean sAnnoyingDebug =SystemProperties.getBoolean("persist.sys.font.annoying", false);
    public static final String SYS_PROP_NAME = "persist.sys.font";

    protected static Typeface preFontBase = null;
    protected static String preDesc = null;

    protected static boolean sUsingOnePlusSans = false;
    protected static boolean sUsingAOSPFonts = false;
    protected static boolean sIsZygote = false;

    public static final String DEFAULT_FONT_CONFIG_FILE = "/system/etc/fonts.xml";
    public static final String OP_FONT_XML = "/system/etc/fonts_base.xml";
    /**
     * True only when ro.crypto.type equals "file"; any other value, or a missing property, gives
     * false.
     */
    public static final boolean IS_FBE_SUPPORT = "file".equals(SystemProperties.get ("ro.crypto.type", ""));
    /**
     * This and the next two lines are three alternative roots for preset font files; this class
     * does not choose between them.
     */
    static final String OEM_PRESET_PREFIX = "/product/fonts/";
    static final String OEM_PRESET_PREFIX_BEFORE_R = "/product/etc/oneplus_fonts/";
    static final String OEM_PRESET_PREFIX_OLD_DEVICE = "/system/fonts/";
    static final String EXTERNAL_DOWNLOAD_PREFIX = "/data/oneplus_theme/downloads/";
    /**
     * Root of the link files named in LNK_MAP; each link path is this prefix plus an OpLnk file
     * name.
     */
    public static final String OP_FONT_WORK_DIR = "/data/oneplus_theme/cur_font/";

    // llllllllllllllll static instance llllllllllllllll
        protected static final String SYSTEM_FONT_DIRECTORY = "/system/fonts/";
        protected static Typeface sWorkingBaseTypeface = null;
        protected static Typeface sStandbyBaseTypeface = null;

    // llllllllllllllll app list llllllllllllllllll
        public static final List<String> NOT_SUPPORT_APP_LIST = new ArrayList<>(Arrays.asList(
                "com.eterno",
                "com.gedoor.monkeybook"
        ));

        /**
         * Copied into an ArrayList rather than left as the fixed-size Arrays.asList view, so
         * entries can be added or removed at run time. The same holds for the other lists here.
         */
        public static final List<String> FLITER_CTS_APP_PKG_LIST = new ArrayList<>(Arrays.asList(
                "android.theme.app",
                "android.graphics.cts",
                "android.widget.cts",
                "android.uirendering.cts",
                "android.text.cts"
        ));

    // lllllllllllllllllllllllllll replaceable font families lllllllllllllllll
        public static final String[] SUPPORT_REPLACE_FONT_FAMILIES = {
            "sans-serif-thin",
            "sans-serif-light",
            "sans-serif-medium",
            "sans-serif-black",
            "sans-serif-condensed",
            "sans-serif",
            "monospace",
        };
        /**
         * A separate copy of the array, built for contains() checks; later changes to the list do
         * not reach the array, and changes to the array do not reach the list.
         */
        public static final List<String> SUPPORT_REPLACE_FONT_FAMILIES_LIST
                = new ArrayList<>(Arrays.asList(SUPPORT_REPLACE_FONT_FAMILIES));

    // llllllllllllllllllllllll font state llllllllllllllllllll
                public static int sFontSeq = 0;
                public static boolean sIsExp = false;
                /**
                 * -1 marks a font flag as unset; this class itself makes no check against it or
                 * against FONT_FLAG_RANGE_MAX.
                 */
                protected static final int FONT_FLAG_INVALID = -1;
                protected static final int FONT_FLAG_RANGE_MAX = 10001;
                /**
                 * Public mutable statics shared by every user of this class in the process;
                 * nothing in this class synchronizes access to them.
                 */
                public static boolean sUsingCusFont = false;
                public static int sFontUserId = 0;
                public static boolean sIsCTS = false;
                public static boolean sAllow = true;
                protected static boolean sNeedReplaceAllTypefaceApp = false;

    // lllllllllllllll Font file name lllllllllllllll
            protected static final String OP_USER_DATA_REAL_FONT_NAME = "OP_User_Font_File.ttf";
            /**
             * Twelve file names: weights 100, 300, 400, 500, 700 and 900, each with an upright and
             * an italic file.
             */
            protected static final String OP_FONT_100 = "OpFont-Thin.ttf";
            protected static final String OP_FONT_100_ITALIC = "OpFont-ThinItalic.ttf";
            protected static final String OP_FONT_300 = "OpFont-Light.ttf";
            protected static final String OP_FONT_300_ITALIC = "OpFont-LightItalic.ttf";
            protected static final String OP_FONT_400 = "OpFont-Regular.ttf";
            protected static final String OP_FONT_400_ITALIC = "OpFont-Italic.ttf";
            protected static final String OP_FONT_500 = "OpFont-Medium.ttf";
            protected static final String OP_FONT_500_ITALIC = "OpFont-MediumItalic.ttf";
            protected static final String OP_FONT_900 = "OpFont-Black.ttf";
            protected static final String OP_FONT_900_ITALIC = "OpFont-BlackItalic.ttf";
            protected static final String OP_FONT_700 = "OpFont-Bold.ttf";
            protected static final String OP_FONT_700_ITALIC = "OpFont-BoldItalic.ttf";

            // names of the links in the font work dir
            protected static final String OP_DATA_LNK_100 = "OpLnk-Thin.ttf";
            protected static final String OP_DATA_LNK_100_ITALIC = "OpLnk-ThinItalic.ttf";
            protected static final String OP_DATA_LNK_300 = "OpLnk-Light.ttf";
            protected static final String OP_DATA_LNK_300_ITALIC = "OpLnk-LightItalic.ttf";
            protected static final String OP_DATA_LNK_400 = "OpLnk-Regular.ttf";
            protected static final String OP_DATA_LNK_400_ITALIC = "OpLnk-Italic.ttf";
            protected static final String OP_DATA_LNK_500 = "OpLnk-Medium.ttf";
            protected static final String OP_DATA_LNK_500_ITALIC = "OpLnk-MediumItalic.ttf";
            protected static final String OP_DATA_LNK_900 = "OpLnk-Black.ttf";
            protected static final String OP_DATA_LNK_900_ITALIC = "OpLnk-BlackItalic.ttf";
            protected static final String OP_DATA_LNK_700 = "OpLnk-Bold.ttf";
            protected static final String OP_DATA_LNK_700_ITALIC = "OpLnk-BoldItalic.ttf";

        /**
         * Full system paths of the twelve OpFont files, each made of SYSTEM_FONT_DIRECTORY plus a
         * name, for example /system/fonts/OpFont-Light.ttf.
         */
        protected static final List<String> DEFAULT_OP_FONT_SYSTEM_LINKS = new ArrayList<>(Arrays.asList(
                SYSTEM_FONT_DIRECTORY + OP_FONT_100 ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_100_ITALIC ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_300 ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_300_ITALIC ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_400 ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_400_ITALIC ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_500 ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_500_ITALIC ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_900 ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_900_ITALIC ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_700 ,
                SYSTEM_FONT_DIRECTORY + OP_FONT_700_ITALIC
        ));

    // llll Font Link Pair : data link -> system font llllllllllllllllll

            protected static class OpFontLinkPair {
                /**
                 * Pairs a link path in the work directory with the system font file at the same
                 * weight and style; the fields are package-visible and not final.
                 */
                OpFontLinkPair(String dataLnk , String sysFontName) {
                    mDataLnk = dataLnk;
                    mSysFontName = sysFontName;
                }
                String mDataLnk;
                String mSysFontName;
            }

            /**
             * Twelve pairs, one for each OP_DATA_LNK name; each link is paired with the system
             * file of the same weight and style. For example, the 300 italic link maps to the
             * LightItalic file.
             */
            protected static final OpFontLinkPair[] LNK_MAP = {
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_100 , "/system/fonts/Roboto-Thin.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_100_ITALIC , "/system/fonts/Roboto-ThinItalic.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_300 , "/system/fonts/Roboto-Light.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_300_ITALIC , "/system/fonts/Roboto-LightItalic.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_400 , "/system/fonts/Roboto-Regular.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_400_ITALIC , "/system/fonts/Roboto-Italic.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_500 , "/system/fonts/Roboto-Medium.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_500_ITALIC , "/system/fonts/Roboto-MediumItalic.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_900 , "/system/fonts/Roboto-Black.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_900_ITALIC , "/system/fonts/Roboto-BlackItalic.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_700 , "/system/fonts/Roboto-Bold.ttf" ) ,
                    new OpFontLinkPair( OP_FONT_WORK_DIR + OP_DATA_LNK_700_ITALIC , "/system/fonts/Roboto-BoldItalic.ttf" )
            };

            /**
             * The list can grow or shrink while LNK_MAP stays fixed. Both hold the same pair
             * objects, though, so a change to a pair's fields shows through both.
             */
            protected static List<OpFontLinkPair> sFontLinkInfos = new ArrayList<>(Arrays.asList(LNK_MAP));

            /**
             * Twelve two-letter language codes, matched as written.
             */
            protected static final List<String> SUPPORT_MEDIUM_FONT_LANGUAGE_LIST = new ArrayList<>(Arrays.asList(
                    "en",
                    "zh",
                    "ja",
                    "ko",
                    "fr",
                    "it",
                    "de",
                    "sv",
                    "nl",
                    "es",
                    "ru",
                    "kk"
            ));

            // source type:
            protected static final int LNK_TO_SYSTEM_FONT = 1;
            protected static final int LNK_TO_CUSTOM_FONT = 2;

    static void logi(String content) {
        Slog.i(TAG, content);
    }
    /**
     * Prints only when DEBUG is set; DEBUG is final, so this cannot change after load.
     */
    static void logd(String content) {
        if (DEBUG) Slog.d(TAG, content);
    }
    static void logw(String content) {
        Slog.w(TAG, content);
    }
    /**
     * Appends ":" and the exception message when e is non-null, and never the stack trace. For
     * example, loge("killPidForce 42", e) where e's message is "denied" logs "killPidForce
     * 42:denied".
     */
    static void loge(String content, Throwable e) {
        Slog.e(TAG, content + (e==null? "" : (":" + e.getMessage())) );
    }
    /**
     * Needs both DEBUG and sAnnoyingDebug, so it stays silent by default even in debug builds.
     */
    static void loga(String content) {
        if (DEBUG && sAnnoyingDebug) Slog.d(TAG, content);
    }
}
