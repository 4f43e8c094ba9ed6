package com.ixlalor.wallpaper;

import android.content.Context;

import java.io.InputStream;

/**
 * The wallpaper helper as the framework reaches it through the registry
 * (EType.ONEPLUS_WALLPAPER_HELPER).
 */
public interface IOpWallpaperHelper {

  /**
   * Opens the default keyguard wallpaper, or returns null when none can be opened. The caller
   * closes the stream.
   */
  InputStream openDefaultWallpaper(Context context);

  /**
   * Sets the default keyguard wallpaper once for the given user.
   */
  void setupDefaultKeyguardWallpaper(Context context, int userId);
}
