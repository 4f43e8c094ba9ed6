/*
 * Supplies the default lock-screen wallpaper as an InputStream and installs it once per user.
 * openDefaultWallpaper tries three sources in order: a customization-specific image, then an image
 * named by an external wallpaper resources package, then a bundled drawable picked by back cover.
 * Two of the customizations read encrypted bytes. For these, a data key is first AES-decrypted
 * from a raw resource, using a key derived by SHA-256 from a string resource, and then used to
 * decrypt the wallpaper in memory. setupDefaultKeyguardWallpaper records completion in a per-user
 * system setting, so later calls do nothing.
 */
package com.ixlalor.wallpaper;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class OpWallpaperHelper implements IOpWallpaperHelper {

  private static final String TAG = "OpWallpaperHelper";

  /**
   * Per-user Settings.System integer where 1 means the keyguard wallpaper was already set up; an
   * absent setting reads as the default 0.
   */
  private static final String NAME_KEYGUARD_WALLPAPER_MIGRATED = "migrate_lockscreen_wallpaper";

  @Override
  public InputStream openDefaultWallpaper(Context context) {
    InputStream inputStream;

    CustomizationSettings.Customization customization = CustomizationSettings.getCustomization();
    MyLog.d(TAG, "customization=" + customization);
    switch (customization) {
      case NONE:
        inputStream = null;
        break;
      case JCC:
        inputStream = openJccDefaultWallpaperStream(context);
        break;
      case SW:
        inputStream = openSwDefaultWallpaperStream(context);
        break;
      case AVG:
        inputStream = openAvgDefaultWallpaperStream(context);
        break;
      case MCL:
        inputStream = openMclDefaultWallpaperStream();
        break;
      default:
        inputStream = null;
        break;
    }

    // A null from the customization branch, whether from NONE or from a missing or undecryptable
    // source, falls through to the next source.
    if (inputStream != null) {
      MyLog.d(TAG, "return special wallpaper");
      return inputStream;
    }

    inputStream = OpWallpaperResReader.openWallpaperStreamFromOpWallpaperRes(context);
    if (inputStream != null) {
      MyLog.d(TAG, "return default wallpaper from wallpaper res");
      return inputStream;
    }

    // Only LCH, MYH, YYB, HPH and DGZ have their own drawable. NONE and every OP* back cover keep
    // this generic one.
    int wpId = R.drawable.op_keyguard_default;
    CustomizationSettings.BackCover backCover = CustomizationSettings.getBackCover();
    MyLog.d(TAG, "backCover=" + backCover);
    switch (backCover) {
      case YYB:
        wpId = R.drawable.op_keyguard_default_yyb;
        break;
      case MYH:
        wpId = R.drawable.op_keyguard_default_myh;
        break;
      case HPH:
        wpId = R.drawable.op_keyguard_default_hph;
        break;
      case LCH:
        wpId = R.drawable.op_keyguard_default_lch;
        break;
      case DGZ:
        wpId = R.drawable.op_keyguard_default_dgz;
        break;
    }
    MyLog.d(TAG, "return default wallpaper, " + wpId);
    try {
      return context.getResources().openRawResource(wpId);
    } catch (Resources.NotFoundException e) {
      return null;
    }
  }

  /**
   * Setup the initial keyguard wallpaper for the specified user.
   *
   * @param context  the Context to use
   * @param userId  the id of the user
   */
  public void setupDefaultKeyguardWallpaper(Context context, int userId) {
    ContentResolver cr = context.getContentResolver();
    boolean migrated = Settings.System.getIntForUser(cr,
        NAME_KEYGUARD_WALLPAPER_MIGRATED, 0, userId) == 1;
    if (migrated) {
      MyLog.d(TAG, "keyguard wallpaper for user " + userId + " has been setup");
      return;
    }
    WallpaperManager wm = context.getSystemService(WallpaperManager.class);
    // try-with-resources closes the stream after the wallpaper manager has used it; a null stream
    // is allowed and is simply not closed.
    try (InputStream is = openDefaultWallpaper(context)) {
      wm.setKeyguardStreamForUser(is, userId);
    } catch (IOException e) {
      MyLog.d(TAG, "error setting up keyguard wallpaper for user " + userId + ", error=" + e);
    }
    // The flag is written even when the IOException above was caught, so a failed setup is not
    // retried on later calls.
    Settings.System.putIntForUser(cr, NAME_KEYGUARD_WALLPAPER_MIGRATED, 1, userId);
    MyLog.d(TAG, "keyguard wallpaper migrated, user id=" + userId);
  }

  private static InputStream openJccDefaultWallpaperStream(Context context) {
    int resId = R.drawable.op_keyguard_jcc_default;
    try {
      return context.getResources().openRawResource(resId);
    } catch (Resources.NotFoundException e) {
      return null;
    }
  }

  private static InputStream openSwDefaultWallpaperStream(Context context) {
    MyLog.d(TAG, "begin decrypt for special theme");
    byte[] bytes = decryptWallpaperBytes(context, R.raw.wp_sw);
    if (bytes == null) {
      MyLog.d(TAG, "bytes null");
      return null;
    }
    return new ByteArrayInputStream(bytes);
  }

  private static InputStream openAvgDefaultWallpaperStream(Context context) {
    // This file is encrypted with the same scheme as the bundled wp_sw resource and is decrypted
    // wholly in memory.
    File f = new File("/op1/wallpaper/wp00001.jpg");
    if (!f.exists()) {
      MyLog.d(TAG, "default keyguard wallpaper file[" + f + "] does not exist");
      return null;
    }
    MyLog.d(TAG, "begin decrypt for special theme");
    byte[] bytes = decryptWallpaperBytes(context, f);
    if (bytes == null) {
      Log.w(TAG, "bytes null");
      return null;
    }
    return new ByteArrayInputStream(bytes);
  }

  private static InputStream openMclDefaultWallpaperStream() {
    // Unlike the AVG file, this one is read as plain image bytes with no decryption.
    File f = new File("/op1/wallpaper/wp00001.png");
    if (!f.exists()) {
      Log.w(TAG, "default keyguard wallpaper file[" + f + "] does not exist");
      return null;
    }
    MyLog.d(TAG, "begin decode for special theme");
    try {
      byte[] bytes = Files.readAllBytes(f.toPath());
      return new ByteArrayInputStream(bytes);
    } catch (IOException e) {
      Log.e(TAG, "failed to read default wallpaper");
      return null;
    }
  }

  private static byte[] getRawResourceBytes(Resources resources, int rawResId) {
    try (InputStream is = resources.openRawResource(rawResId);
         ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
      // Copies in 1024-byte chunks until read returns -1. A missing resource ID throws
      // Resources.NotFoundException, which is not caught here.
      byte[] buffer = new byte[1024];
      int len;
      while ((len = is.read(buffer)) != -1) {
        baos.write(buffer, 0, len);
      }
      return baos.toByteArray();
    } catch (IOException e) {
      Log.e(TAG, "Failed to load raw resource bytes");
      return null;
    }
  }

  private static byte[] getDataKey(Context context) {
    // Get algorithm key
    byte[] key;
    try {
      // The key is derived in four steps. The string resource is hex-decoded and turned into a
      // String with the default charset. Its characters are reversed and re-encoded. Hashing with
      // SHA-256 then gives a 32-byte AES-256 key.
      String ws = context.getString(R.string.op_keyguard_wallpaper_encrypt_k);
      ws = new StringBuilder(new String(hexStringToByteArray(ws))).reverse().toString();
      MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
      key = sha256.digest(ws.getBytes());
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Failed to generate encrypt key");
      return null;
    }

    // Get encrypted data key
    byte[] kek = getRawResourceBytes(context.getResources(), R.raw.wp_kek);

    try {
      // NoPadding means wp_kek must be a whole number of 16-byte blocks, and the decrypted data
      // key keeps that length. It must therefore come out as 16, 24 or 32 bytes to be accepted as
      // an AES key in decrypt.
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
      // The IV is a new block-length byte array, identical on every call, and decrypt builds its
      // IV the same way.
      IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
      cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
      return cipher.doFinal(kek);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
        InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
      Log.e(TAG, "Failed to get data key");
      return null;
    }
  }

  private static byte[] decryptWallpaperBytes(Context context, int encryptedWallpaperResId) {
    byte[] encrypted = getRawResourceBytes(context.getResources(), encryptedWallpaperResId);
    return decrypt(context, encrypted);
  }

  private static byte[] decryptWallpaperBytes(Context context, File file) {
    byte[] encrypted;
    try {
      encrypted = Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      Log.e(TAG, "Failed to load bytes from file: " + file.toPath());
      return null;
    }
    return decrypt(context, encrypted);
  }

  /**
   * The data key is derived again on every call, so each decryption also re-reads wp_kek and the
   * string resource.
   */
  private static byte[] decrypt(Context context, byte[] encrypted) {
    byte[] decrypted = null;
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      SecretKeySpec keySpec = new SecretKeySpec(getDataKey(context), "AES");
      IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
      cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
      // PKCS5 padding is stripped here. A wrong key or corrupt input that breaks the padding
      // raises BadPaddingException, which is logged and leaves the result null.
      decrypted = cipher.doFinal(encrypted);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
        InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
      Log.e(TAG, "Failed to perform decryption, error" + e);
    }
    return decrypted;
  }

  /**
   * Each byte is built from two hex digits, high nibble first, so "4a0f" gives {0x4a, 0x0f}. The
   * input must have even length, because an odd last digit has no partner at i + 1.
   */
  private static byte[] hexStringToByteArray(String s) {
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
          + Character.digit(s.charAt(i + 1), 16));
    }
    return data;
  }
}
