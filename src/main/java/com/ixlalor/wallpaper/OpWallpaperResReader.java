/*
 * Looks up a default wallpaper in a separately installed resources package. The back cover is
 * fixed once at class load. Its lowercase enum name is the key into a JSON object read from the
 * package's raw config_back_cover resource, and the value found names the wallpaper resource to
 * open. A missing package, config, key or resource yields null, so callers fall back to their own
 * default.
 */
package com.ixlalor.wallpaper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

class OpWallpaperResReader {
  private static final String TAG = "OpWallpaperResReader";

  private static final String PKG_OP_WALLPAPER_RES = "net.ixlalor.wallpaperresources";

  private static final String NAME_BACK_COVER_CONFIG = "config_back_cover";

  /**
   * Computed once when the class initializes, so later changes to the underlying values are not
   * seen.
   */
  private static final CustomizationSettings.BackCover BACK_COVER =
      CustomizationSettings.getBackCover();

  /**
   * open the wallpaper resource from wallpaper resources config
   */
  static InputStream openWallpaperStreamFromOpWallpaperRes(Context context) {
    Log.i(TAG, "BACK_COVER=" + BACK_COVER);

    Resources res = getWallpaperResources(context);
    if (res == null) {
      return null;
    }

    JSONObject config = readBackCoverWallpaperConfig(res);
    if (config == null) {
      return null;
    }

    // For example, BackCover.OPGY looks up the key "opgy". optString gives an empty string for an
    // absent key, which the check below catches.
    String wallpaperResName = config.optString(BACK_COVER.toString().toLowerCase());
    if (TextUtils.isEmpty(wallpaperResName)) {
      return null;
    }

    // With no default type or package given, the configured name must be fully qualified as
    // package:type/entry to resolve. A result of 0 means it was not found.
    int resId = res.getIdentifier(wallpaperResName, /* defType= */ null, /* pkg= */ null);
    if (resId == 0) {
      return null;
    }

    return res.openRawResource(resId);
  }

  /**
   * read back cover config
   *
   * @return the json object we read, or NULL if error
   * @param res the wallpaper resources
   */
  private static JSONObject readBackCoverWallpaperConfig(Resources res) {
    int resId = res.getIdentifier(
        NAME_BACK_COVER_CONFIG, "raw", PKG_OP_WALLPAPER_RES);
    if (resId == 0) {
      Log.w(TAG, "no back cover config found");
      return null;
    }

    StringBuilder sb = new StringBuilder();
    try (BufferedReader br = new BufferedReader(new InputStreamReader(
        res.openRawResource(resId)))) {
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line).append(System.lineSeparator());
      }
    } catch (IOException e) {
      Log.e(TAG, "failed to read back cover wallpaper config");
    }
    try {
      return new JSONObject(sb.toString());
    } catch (JSONException e) {
      Log.e(TAG, "failed to parse wallpaper ");
      return null;
    }
  }

  private static Resources getWallpaperResources(Context context) {
    Resources resources = null;
    try {
      PackageManager pm = context.getPackageManager();
      resources = pm.getResourcesForApplication(PKG_OP_WALLPAPER_RES);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "failed to find wallpaper resources package: " + PKG_OP_WALLPAPER_RES);
    }
    return resources;
  }
}
