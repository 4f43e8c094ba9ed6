/*
 * Forwards wallpaper debug messages unchanged to the platform log.
 */
package com.ixlalor.wallpaper;

import android.util.Log;

/**
 * Debug logging of the wallpaper package.
 */
final class MyLog {

  static void d(String tag, String msg) {
    Log.d(tag, msg);
  }
}
