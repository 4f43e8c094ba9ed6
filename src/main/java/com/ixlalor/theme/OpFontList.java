/*
 * Builds a map from font id to font file name by reading two JSON configs, a built-in one under a
 * product-dependent fonts directory and a downloaded one, and later resolves an id back to a File.
 * The constructor and debugParse run parseConfig, which hands each path to fetchConfigs.
 * fetchConfigs reads the text through readConfigJsonString, picks the entry whose project name
 * matches, and keeps only entries whose id lies in the range allowed for that source and whose
 * file passes verifyFontFilePath. getFontFile rebuilds the full path from the stored name, using
 * the same id ranges and directory choice. All state lives in mUserFontMap, which parsing only
 * adds to or overwrites.
 */
package com.ixlalor.theme;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.FileUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.OpFeatures;
import android.util.Slog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class OpFontList {
    private static final String TAG = "OpFontList";

    /**
     * Maps a font id to a bare file name relative to the OEM or download directory; id 1 is the
     * exception and may hold the full default path.
     */
    private HashMap<Integer, String> mUserFontMap = new HashMap<>();

    private static final String DEF_FONT_PATH = "/system/fonts/Roboto-Regular.ttf";

    private static final String CONFIG_NAME = "config.json";
    private static final String EXTERNAL_CFG_NAME = "/data/oneplus_theme/downloads/config.json";
    private static final String CONFIG_PRJ = "projectname";
    private static final String CONFIG_FUNC_NAME = "OnePlusFont_Default";
    private static final String CONFIG_CONTENT = "content";

    private static final String RES_FONT_NAME_PREFIX = "oneplus_oem_font_name_";
    private static final String RES_FONT_DESC_PREFIX = "oneplus_oem_font_desc_";

    static final int ANDROID_DEFAULT_FONT_ID = 1;
    static final int ONEPLUS_SANS_ID = 2;

    /**
     * Ids 2 to 99 and 100 to 999 both resolve under the OEM prefix; ids of 1000 and up come only
     * from the downloaded config and resolve under the downloads directory. For example, id 150
     * maps to prefix + name and id 1200 to the downloads directory + name.
     */
    private static final int OEM_FONT_RANGE_START = 100;
    private static final int EXTERNAL_FONT_RANGE_START = 1000;

    /**
     * Filled only for accepted external ids, with the entry's fontDesc text; no code shown here
     * reads it back.
     */
    private HashMap<Integer, String> mDebugUserFontDesc = new HashMap<>();

    OpFontList(Context ctx) {
        logd("ProductName " + OpFeatures.getProductName());
        parseConfig(getOemFontPrefix() + CONFIG_NAME, EXTERNAL_CFG_NAME);
    }

    /**
     * Parses both configs again without clearing the map first, so entries can be added or
     * replaced but never removed, then logs the name and description resources for every id.
     */
    void debugParse(Context context) {
        parseConfig(getOemFontPrefix() + CONFIG_NAME, EXTERNAL_CFG_NAME);
        debugFontsInfo(context);
    }

    /**
     * The userID argument is not consulted: every caller gets the key-set view of the shared map,
     * which reflects later parses.
     */
    Set<Integer> getFontIDsForUser(int userID) {
        return mUserFontMap.keySet();
    }

    File getFontFile(int userID, int fontID) {
        String fullPath = null;
        // Id 1 returns the default font path directly, with no existence check and without
        // consulting the map.
        if (fontID == ANDROID_DEFAULT_FONT_ID) {
            // Default font family.
            Log.d(TAG, "ANDROID_DEFAULT");
            return new File(DEF_FONT_PATH);
        } else if (fontID < OEM_FONT_RANGE_START) {
            fullPath = getOemFontPrefix() + mUserFontMap.get(fontID);
            Log.d(TAG, "V1 Compat ID or Reserve ID " + fontID + " " + fullPath);
        } else if (fontID < EXTERNAL_FONT_RANGE_START) {
            fullPath = getOemFontPrefix() + mUserFontMap.get(fontID);
            Log.d(TAG, "OEM ID " + fontID + " " + fullPath);
        } else {
            fullPath = "/data/oneplus_theme/downloads/" + mUserFontMap.get(fontID);
            Log.d(TAG, "EXTERNAL ID " + fontID + " " + fullPath);
        }
        // Null means the resolved file does not exist at the moment of this call, even if it
        // existed when the config was parsed.
        File f = new File(fullPath);
        if (verifyFontFile(f)) {
            return f;
        } else {
            Log.d(TAG, "Invalid Font File " + fullPath);
        }
        return null;
    }

    /**
     * The built-in config is read before the downloaded one; each fetchConfigs catches its own
     * failures, so a bad built-in file does not stop the downloaded one from loading.
     */
    private void parseConfig(String oemPath, String externalCfgPath) {
        try {
            fetchConfigs(oemPath, true);
            fetchConfigs(externalCfgPath, false);
        } catch (Exception e) {
            loge("parseConfig", e);
        }
    }

    private void debugFontsInfo(Context context) {
        StringBuilder sb = new StringBuilder("\nOem Font Infos:\n");
        Resources res = context.getResources();
        for (int id : mUserFontMap.keySet()) {
            sb.append(id).append(", name ").append(getStringRes(res, RES_FONT_NAME_PREFIX + id))
                .append(", Desc ").append(getStringRes(res, RES_FONT_DESC_PREFIX + id)).append("\n");
        }
        logd(sb.toString());
    }

    /**
     * Looks up a string resource by name in the named package at runtime; getIdentifier returns 0
     * when no such resource exists, which yields the placeholder NA.
     */
    private String getStringRes(Resources res, String resName) {
        int id = res.getIdentifier(resName, "string", "com.ixlalor");
        logd("id " + id);
        if (id != 0) {
            return res.getString(id);
        }
        return "NA";
    }

    private void fetchConfigs(String cfgPath, boolean isInternal) {
        logd("fetchConfigs " + cfgPath + ", isInternal " + isInternal);
        // Starts as an empty array, so a config with no matching project entry falls through the
        // length check and adds nothing.
        JSONArray array = new JSONArray();
        try {
            String jsonString = readConfigJsonString(cfgPath);
            // readConfigJsonString returns null for a missing or unreadable file, so both that
            // case and an empty file end here.
            if (TextUtils.isEmpty(jsonString)) {
                logd("fetchExternalConfigs Return 1 ");
                return;
            }
            JSONArray table = new JSONArray(jsonString);
            // Only the first entry whose projectname matches is used. A non-object element or an
            // entry without projectname throws, and the catch below abandons the whole file.
            for (int i = 0; i < table.length(); i++) {
                JSONObject tmp = (JSONObject) table.get(i);
                if (tmp != null && tmp.get(CONFIG_PRJ).equals(CONFIG_FUNC_NAME)) {
                    array = (JSONArray) tmp.get(CONFIG_CONTENT);
                    break;
                }
            }
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // optInt gives 0 and optString gives an empty string when a key is missing; an
                    // empty file name leaves only the directory prefix, which has no dot and fails
                    // verifyFontFilePath.
                    int id = item.optInt("fontid");
                    String fileName = item.optString("fontfile");
                    String debugFontDesc = item.optString("fontDesc");
                    boolean allow = false;

                    // Each source may only contribute ids in its own range: built-in ids below
                    // 1000 and downloaded ids of 1000 and above. A downloaded entry with id 5 is
                    // therefore dropped even if its file exists.
                    if (isInternal) {
                        allow = id < EXTERNAL_FONT_RANGE_START && verifyFontFilePath(getOemFontPrefix() + fileName);
                    } else {
                        allow = id >= EXTERNAL_FONT_RANGE_START && verifyFontFilePath("/data/oneplus_theme/downloads/" + fileName);
                    }

                    if (allow) {
                        // A repeated id within the same file keeps the last accepted entry.
                        mUserFontMap.put(id, fileName);
                        Log.i(TAG, "Add id " + id + ", " + fileName);
                    } else if (id == ANDROID_DEFAULT_FONT_ID && !mUserFontMap.containsKey(id)) {
                        mUserFontMap.put(ANDROID_DEFAULT_FONT_ID, DEF_FONT_PATH);
                    }

                    if (allow && id >= EXTERNAL_FONT_RANGE_START) {
                        mDebugUserFontDesc.put(id, debugFontDesc);
                    }

                }
                Log.i(TAG, "Fetch External Config Done----------------");
            }
        } catch (Exception e) {
            Log.w(TAG, "Parse External Default Configs Ex: " + e.getMessage());
        }
    }

    private boolean verifyFontFilePath(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return false;
        }
        // Example: "/product/fonts/Foo.TTF" gives the suffix ttf after lowercasing and moves on to
        // the existence check, while a .woff name or a path with no dot is rejected without
        // touching the file system.
        int lastDotPos = fullPath.lastIndexOf(".");
        if (lastDotPos == -1) {
            return false;
        }
        String suffix = fullPath.substring(lastDotPos + 1).toLowerCase();
        if (!"ttf".equals(suffix) && !"otf".equals(suffix) && !"ttc".equals(suffix)) {
            return false;
        }
        return verifyFontFile(new File(fullPath));
    }

    private boolean verifyFontFile(File file) {
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * A fixed list of product names keeps its fonts in /system/fonts/. Every other product uses a
     * product-partition directory chosen by SDK level: Q (API 29) and below use the etc-based one,
     * and newer releases use /product/fonts/.
     */
    private static String getOemFontPrefix() {
        String productName = OpFeatures.getProductName();
        if ("guacamoleb".equals(productName) || "guacamole".equals(productName)
                || "fajitat".equals(productName) || "fajita".equals(productName)
                || "enchilada".equals(productName) || "dumpling".equals(productName)
                || "cheeseburger".equals(productName)) {
            return "/system/fonts/";
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                return "/product/etc/oneplus_fonts/";
            } else {
                return "/product/fonts/";
            }
        }
    }

    /**
     * Reads the file line by line and joins the lines with no separator, which JSON tolerates. A
     * missing file is only logged here; opening it then throws FileNotFoundException, which is
     * caught as an IOException, so the result stays null.
     */
    private String readConfigJsonString(String cfgPath) {
        InputStream is = null;
        String result = null;
        try {
            File tmp = new File(cfgPath);
            if (!tmp.exists()) {
                logd("Not exists " + cfgPath);
            }
            is = new FileInputStream(cfgPath);
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            result = responseStrBuilder.toString();
        } catch (IOException ioe) {
            Log.w(TAG, "Parse Local Default Configs IOException: " + ioe.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "Parse Local Default Configs Ex: " + e.getMessage());
        } finally {
            // closeQuietly also handles the null stream left when opening failed.
            FileUtils.closeQuietly(is);
        }
        return result;
    }

    protected static final boolean DEBUG = Build.DEBUG_ONEPLUS;

    /**
     * Both log helpers emit nothing unless the build-level debug flag is set.
     */
    protected static void logd(String content) {
        if (DEBUG) {
            Slog.d(TAG, content);
        }
    }

    protected static void loge(String content, Throwable e) {
        if (DEBUG) {
            Slog.e(TAG, content + (e == null ? "" : (":" + e.getMessage())));
        }
    }

}
