/*
 * Two static readers of boot properties; nothing is cached, so each call sees the current property
 * value.
 */
package com.ixlalor.wallpaper;

import android.os.SystemProperties;

import java.util.Locale;

/**
 * Device parameters, read from system properties on every call.
 */
final class ParamReader {

  /**
   * The customer flag; 0 when none is set.
   */
  static int getCustFlagVal() {
    return SystemProperties.getInt("ro.boot.cust_flag", 0);
  }

  /**
   * The back cover color as eight lower-case hex digits (ARGB, no '#'); empty when unset, never
   * null.
   */
  static String getBackCoverColorVal() {
    // Locale.ROOT keeps the lowering independent of the device's default locale.
    return SystemProperties.get("ro.boot.back_cover_color", "").toLowerCase(Locale.ROOT);
  }
}
