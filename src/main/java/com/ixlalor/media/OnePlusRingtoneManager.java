/*
 * Checks whether ringtone, notification and alarm sound URIs still point at playable audio,
 * repairs them when they do not, and keeps per-SIM ringtone settings and their cached copies in
 * step. The main path is validForSound: it turns a settings URI into the sound it currently names,
 * checks that sound through a media provider client (opening it, or else looking for its file on
 * disk), and on failure calls ringtoneRestoreFromDefault to pick a replacement from Settings or
 * from internal media. The three nested helper classes are static groups with no shared mutable
 * state; public methods acquire a provider client, pass it down to the helpers and release it in a
 * finally block. The sub-id methods map sub id 0 to the "ringtone" setting and sub id 1 to
 * "ringtone_2", and getCacheForUri chooses the cache a copied sound is written to.
 */
package com.ixlalor.media;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.IRingtonePlayer;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.ixlalor.os.IOnePlusExService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import libcore.io.IoUtils;

/**
 * Has no instance fields; every method works only through system settings, the media provider, the
 * file system and system services.
 */
public class OnePlusRingtoneManager implements IOnePlusRingtoneManager {

    static private final String TAG = "OnePlusRingtoneManager";
    /**
     * Read once when the class loads, so a later change of the system property takes effect only
     * in a new process.
     */
    static private final boolean DBG_LOGV = Log.isLoggable(TAG, Log.VERBOSE)
            || SystemProperties.getBoolean("persist.debug.ringtone.all", false);

    static private final String DEVICE_CUSTOM_FLAG = "deviceCustomflag";
    static private int sCustFlagVal = -1;
    /**
     * Guards the ordinary debug logs; DBG_LOGV guards the more detailed ones.
     */
    static private final boolean DBG = Build.DEBUG_ONEPLUS;

    /**
     * Helpers that decide whether a content URI still leads to readable audio, given a provider
     * client the caller owns and releases.
     */
    private static class ValidatingUtils {
        /**
         * Returns true only when a client can be acquired and its provider runs in this process (a
         * non-null local provider); any exception counts as false, and try-with-resources closes
         * the client on every path.
         */
        static boolean validForProvider(Context context, Uri fileUri) {
            try(ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(fileUri)) {
                if(client != null && client.getLocalContentProvider() != null) {
                    return true;
                }
            } catch(Exception ex) {
                if(DBG_LOGV)
                    Log.w(TAG, "validForProvider error: " + ex);
            }
            // Reached for every false result, including a null client, so this warning is not
            // gated by the debug flags.
            Log.w(TAG, "validForProvider: false");
            return false;
        }

        /**
         * Starts from true, so a null client or an unexpected exception leaves the URI counted as
         * valid; only a FileNotFoundException from opening the asset marks it gone, and even then
         * the on-disk check below can restore true.
         */
        static boolean ringtoneCheckUriValidForClient(ContentProviderClient client, Uri fileUri) throws RemoteException {
            boolean validResult = true;

            if(client != null) {
                AssetFileDescriptor afd = null;
                try {
                    afd = client.openAssetFile(fileUri, "r");
                } catch(FileNotFoundException fnfe) {
                    Log.w(TAG, "ringtoneCheckUriValidForClient File Not Found: " + fnfe);
                    validResult = false;
                } catch (Exception ex) {
                    if(DBG_LOGV) {
                        Log.w(TAG, "ringtoneCheckUriValidForClient error: " + ex);
                    }
                } finally {
                    // Closing in finally frees the descriptor whether or not the open worked;
                    // closeQuietly accepts the null afd left by a failed open.
                    IoUtils.closeQuietly(afd);
                    if(!validResult) {
                        // A provider "not found" is overridden when the media row's DATA path
                        // still exists as a file; for internal URIs no path is looked up, so the
                        // result stays false.
                        validResult = ringtoneCheckFileExists(client, fileUri);
                    }
                }
                if(DBG) {
                    Log.v(TAG, "ringtoneCheckUriValidForClient: fileUri[" + fileUri.toString() + "] : "
                            + (validResult ? "alive" : "gone"));
                }
            }
            return validResult;
        }

        /**
         * Returns the first track MIME that starts with "audio/", or null when none does or when
         * opening or extracting throws; for tracks video/avc then audio/mp4a-latm it returns
         * audio/mp4a-latm.
         */
        static String ringtoneCheckMimeType(ContentProviderClient client, Uri fileUri) throws RemoteException {
            String strRingMime = null;

            MediaExtractor mediaExtractor = null;
            AssetFileDescriptor afd = null;
            try {
                mediaExtractor = new MediaExtractor();
                afd = client.openAssetFile(fileUri, "r");
                if(afd != null) {
                    mediaExtractor.setDataSource(afd.getFileDescriptor());
                    for(int i = 0 ; i < mediaExtractor.getTrackCount() ; i++) {
                        MediaFormat formatMedia = mediaExtractor.getTrackFormat(i);
                        String mime = formatMedia.getString(MediaFormat.KEY_MIME);
                        Log.w(TAG, "ringtoneCheckMimeType: [" + i + "] : " + mime);
                        if(mime != null && mime.startsWith("audio/")) {
                            strRingMime = mime;
                            break;
                        }
                    }
                }
            } catch(Exception ex) {
                Log.w(TAG, "ringtoneCheckMimeType failed: " + ex);
            } finally {
                // Both the extractor and the descriptor are freed in finally so a failing
                // setDataSource leaks neither.
                if(mediaExtractor != null) {
                    mediaExtractor.release();
                }
                IoUtils.closeQuietly(afd);
            }

            return strRingMime;
        }

        /**
         * True only when getPathFromUri finds a DATA path for the URI and a file exists at that
         * path; internal URIs and rows without a path give false.
         */
        static boolean ringtoneCheckFileExists(ContentProviderClient client, Uri fileUri) throws RemoteException {
            boolean isExisted = false;

            String path = CommonUtils.getPathFromUri(client, fileUri);
            if(path != null) {
                if(DBG) {
                    Log.d(TAG, "ringtoneCheckFileExists: path = " + path);
                }
                File ringFile = new File(path);
                if(ringFile.exists()) {
                    isExisted = true;
                }
            }

            if(DBG_LOGV) {
                Log.d(TAG, "ringtoneCheckFileExists: " + (isExisted ? "existed" : "gone"));
            }
            return isExisted;
        }
    }

    /**
     * Helpers for media-store lookups, permission checks, settings-based restore and opening
     * ringtone streams.
     */
    private static class CommonUtils {
        /**
         * Uses the calling process's user id, so each user gets their own external storage root.
         */
        static private String getExternalPath() {
            final Environment.UserEnvironment userEnv = new Environment.UserEnvironment(UserHandle.myUserId());
            return userEnv.getExternalStorageDirectory().getAbsolutePath();
        }

        static private boolean ringtoneIsExternal(Uri ringtoneUri) {
            boolean isExternal = false;
            if(ringtoneUri != null) {
                Uri uriNoUserId = ContentProvider.getUriWithoutUserId(ringtoneUri);
                if(uriNoUserId.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                    isExternal = true;
                }
                if (DBG_LOGV) {
                    Log.d(TAG, "ringtoneIsExternal: '" + ringtoneUri + "' is "
                            + ((isExternal == true) ? "" : "not") + " external uri.");
                }
            }
            return isExternal;
        }

        /**
         * Returns true only when the URI is external and the calling package holds the permission;
         * internal URIs return false without any check, which makes callers that combine this with
         * a validity test skip validation of internal sounds.
         */
        static boolean confirmExternalPermission(Context context, Uri ringtoneUri, String strPermission) {
            boolean hasPermission = false;
            String pkgName = context.getPackageName();
            if (DBG_LOGV) {
                Log.d(TAG, "confirmExternalPermission: check " + pkgName + " on [" + strPermission + "].");
            }

            if(ringtoneIsExternal(ringtoneUri)) {
                hasPermission = (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(strPermission));
                if(!hasPermission) {
                    Log.w(TAG, "No permission of [" + strPermission + "] for " + pkgName  + ".");
                } else if(DBG) {
                    Log.d(TAG, "Permission of [" + strPermission + "] was granted by '" + pkgName + "'.");
                }
            } else if (DBG_LOGV) {
                Log.v(TAG, "confirmExternalPermission: [" + ringtoneUri + "] is not external uri.");
            }
            return hasPermission;
        }

        private static final String RINGTONE_PREFIX = "ringtone";
        private static final String PROPERTY_PREFIX = "ro.config.";
        /**
         * Tries three sources in order: the sound Settings currently holds for the type (returned
         * if still valid), then an internal media row flagged for the type whose display name
         * matches a custom or property-configured file name, else soundUri unchanged. Settings is
         * rewritten only when soundUri equals what Settings held, so a caller passing some other
         * URI never changes the stored default.
         */
        static Uri ringtoneRestoreFromDefault(Context context, ContentProviderClient client, String settingName, Uri soundUri) throws RemoteException {
            if (DBG) {
                Log.d(TAG, "ringtoneRestoreFromDefault: " + settingName);
            }
            Uri defaultUri = soundUri;
            // The settings name is turned into its settings URI and then into a RingtoneManager
            // type, so "notification_sound" yields TYPE_NOTIFICATION.
            int type = RingtoneManager.getDefaultType(Settings.System.getUriFor(settingName));

            Uri actualDefaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            Uri originalDefaultUri = soundUri;
            // Any name beginning with "ringtone", such as "ringtone_2", collapses to "ringtone" so
            // both SIM ringtones share one property; "alarm_alert" stays as is and later reads
            // ro.config.alarm_alert, and a null name becomes "ringtone".
            String settingKey = (settingName != null && !settingName.startsWith(RINGTONE_PREFIX)) ? settingName : RINGTONE_PREFIX;

            if (ValidatingUtils.ringtoneCheckUriValidForClient(client, actualDefaultSoundUri)) {
                if (DBG) {
                    Log.d(TAG, "ringtoneRestoreFromDefault: return " + settingKey
                            + '[' + actualDefaultSoundUri + "] from Settings.");
                }
                return actualDefaultSoundUri;
            }

            String ringerType = null;
            // The checks run ringtone, notification, alarm, so when several bits are set the later
            // one wins: a type with both the ringtone and alarm bits queries IS_ALARM.
            if ((type & RingtoneManager.TYPE_RINGTONE) != 0) {
                ringerType = MediaStore.Audio.Media.IS_RINGTONE;
            }
            // 8 is the MMS notification type
            if ((type & RingtoneManager.TYPE_NOTIFICATION) != 0 || (type & 8) != 0) {
                ringerType = MediaStore.Audio.Media.IS_NOTIFICATION;
            }
            if ((type & RingtoneManager.TYPE_ALARM) != 0) {
                ringerType = MediaStore.Audio.Media.IS_ALARM;
            }
            if (ringerType != null) {
                // The ringtone property is read first because it is the fallback when the
                // type-specific property, such as ro.config.notification_sound, is unset.
                String defaultRingtoneName = SystemProperties.get(PROPERTY_PREFIX + RINGTONE_PREFIX);
                // A custom sound name, when found, takes precedence over the system property.
                String fileName = CustomSoundsUtils.confirmCustSounds(context, settingKey);
                if (fileName == null) {
                    fileName = SystemProperties.get(PROPERTY_PREFIX + settingKey, defaultRingtoneName);
                }
                if (DBG) {
                    Log.d(TAG, "ringtoneRestoreFromDefault: fileName = " + fileName);
                }
                Cursor c = null;
                long id = -1;
                // Both sides of the display-name test are lower-cased, so a row named "Alarm.OGG"
                // matches a configured "alarm.ogg"; the ringer column must also equal 1.
                c = client.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
                        ringerType + "=1 and Lower(" + MediaStore.Audio.Media.DISPLAY_NAME + ")=?", new String[] { fileName.toLowerCase() }, null, null);
                try {
                    // Only the first matching row is used when several share the name.
                    if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                        id = c.getLong(0);
                        defaultUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
                        if(DBG_LOGV) {
                            Log.d(TAG, "ringtoneRestoreFromDefault: originalDefaultUri = '"  + originalDefaultUri + "'");
                            Log.d(TAG, "ringtoneRestoreFromDefault: actualDefaultSoundUri = '" + actualDefaultSoundUri + "'");
                        }
                        if (DBG) {
                            Log.d(TAG, "ringtoneRestoreFromDefault: [" + fileName + "] = " + defaultUri.toString());
                        }
                        // String forms are compared so that two equal URIs built as separate
                        // objects still count as the same default.
                        if ((originalDefaultUri != null && actualDefaultSoundUri != null)
                                && originalDefaultUri.toString().equals(actualDefaultSoundUri.toString())) {
                            if (DBG) {
                                Log.d(TAG, "ringtoneRestoreFromDefault: Reset system default ringtone[" + settingName
                                        + "] to " + defaultUri.toString());
                            }
                            RingtoneManager.setActualDefaultRingtoneUri(context, type, defaultUri);
                        }
                    }
                } catch(Exception ex) {
                    Log.w(TAG, "ringtoneRestoreFromDefault error: ", ex);
                } finally {
                    // The cursor is closed on every path, and a failure inside the lookup is
                    // logged while the method still returns whatever defaultUri holds.
                    IoUtils.closeQuietly(c);
                }
            }
            return defaultUri;
        }

        /**
         * Treats the URI's last path segment as the _id of an external audio row and returns its
         * first non-null DATA column; internal URIs, missing rows and query errors all give null.
         */
        private static String getPathFromUri(ContentProviderClient client, Uri fileUri) throws RemoteException {
            String ringPath = null;
            String strID = fileUri.getLastPathSegment();
            if(ringtoneIsExternal(fileUri)) {
                String[] custRingtoneColumn = new String[] { BaseColumns._ID, MediaStore.MediaColumns.DATA };
                Cursor cursor = null;
                try {
                    cursor = client.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            custRingtoneColumn, "_id=?", new String[] { strID }, null);
                    while(cursor.moveToNext()) {
                        String strRingPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        if(strRingPath != null) {
                            ringPath = strRingPath;
                            break;
                        }
                    }
                } catch(Exception ex) {
                    Log.w(TAG, "getPathFromUri fail: " + ex);
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }

            if(DBG_LOGV) {
                Log.d(TAG, "getPathFromUri: [" + strID + "] is located under " + ringPath);
            }
            return ringPath;
        }

        /**
         * Rewrites an external URI to another external media URI when its row's DATA path lies
         * under a standard sound directory and its COMPOSER starts with "from3rdParty_", taking
         * the id after the last underscore; a null cursor or an error yields null.
         */
        private static Uri ringtoneGetOriginalUri(ContentProviderClient client, Uri fileUri) throws RemoteException {
            Uri originalUri = fileUri;
            Cursor cursor = null;
            String strID = null;

            if(ringtoneIsExternal(fileUri)) {
                strID = fileUri.getLastPathSegment();
                String[] custRingtoneColumn = new String[] { BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.COMPOSER };
                cursor = client.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        custRingtoneColumn, "_id=?", new String[] { strID }, null);
                if(cursor != null) {
                    try {
                        while(cursor.moveToNext()) {
                            String strOriginalID = null;
                            String strRingPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            String strComposerName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));

                            boolean is3rdPartyPackage = ringtoneIsFromDefaultPath(strRingPath);
                            if (is3rdPartyPackage) {
                                if (strComposerName != null && strComposerName.startsWith("from3rdParty_")) {
                                    strOriginalID = strComposerName.substring(strComposerName.lastIndexOf("_")+1);

                                    originalUri = Uri.parse("content://media/external/audio/media/"
                                            + strOriginalID);
                                    if(DBG) {
                                        Log.d(TAG, "ringtoneGetOriginalUri: orig_Uri = " + originalUri.toString());
                                    }
                                }
                            }
                        }
                    } catch(Exception ex) {
                        Log.w(TAG, "ringtoneGetOriginalUri error:", ex);
                        originalUri = null;
                    } finally {
                        IoUtils.closeQuietly(cursor);
                    }
                } else {
                    originalUri = null;
                }
            }
            if(DBG) {
                Log.d(TAG, "ringtoneGetOriginalUri: fileUri[" + strID + "] is from [" + originalUri + "]");
            }
            return originalUri;
        }
        /**
         * Matches the path against the external storage root joined with each non-empty directory
         * name in the table; empty entries are skipped so only ringtones, notifications and alarms
         * directories are tested.
         */
        private static boolean ringtoneIsFromDefaultPath(String strRingPath) {
            boolean is3rdPartyPackage=false;
            if (strRingPath != null) {
                final String RINGPATH_FROM_TYPE[] = new String[] {"", Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, "", Environment.DIRECTORY_ALARMS};
                final int MAX_TYPE_TABLE = RINGPATH_FROM_TYPE.length;
                String strCheckPath;
                String externalPath = CommonUtils.getExternalPath();
                for (int i = 0; i < MAX_TYPE_TABLE; i++) {
                    if (RINGPATH_FROM_TYPE[i].length() > 0) {
                        strCheckPath = externalPath + "/" + RINGPATH_FROM_TYPE[i];
                        if (strRingPath.startsWith(strCheckPath)) {
                            is3rdPartyPackage = true;
                        break;
                        }
                    }
                }
            }
            return is3rdPartyPackage;
        }

        /**
         * Returns whichever of the four sound settings currently ends with "/" plus the URI's last
         * segment, checked in the listed order; for .../media/42 when notification_sound holds
         * .../media/42 it returns "notification_sound", and with no match or no last segment it
         * returns "ringtone".
         */
        static private String ringtoneTypeCheck(Context context, Uri soundUri) {
            String[] deviceRingtones = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, "mms_notification", Settings.System.ALARM_ALERT };
            String strId = soundUri.getLastPathSegment();
            ContentResolver cr = context.getContentResolver();
            if (strId != null && cr != null) {
                for (int i = 0; i < deviceRingtones.length; i++) {
                    String ringtoneSetting = Settings.System.getString(cr, deviceRingtones[i]);
                    if (ringtoneSetting != null && ringtoneSetting.endsWith("/" + strId)) {
                        return deviceRingtones[i];
                    }
                }
            }
            return RINGTONE_PREFIX;
        }

        /**
         * Opens through the resolver first; on a SecurityException or IOException it asks the
         * audio service's ringtone player for a descriptor and wraps it in an auto-closing stream,
         * and any failure there is rethrown as IOException so callers need only catch that type.
         */
        private static InputStream openRingtone(Context context, Uri uri) throws IOException {
            final ContentResolver resolver = context.getContentResolver();
            try {
                return resolver.openInputStream(uri);
            } catch (SecurityException | IOException e) {
                Log.w(TAG, "Failed to open directly; attempting failover: " + e);
                final IRingtonePlayer player = context.getSystemService(AudioManager.class).getRingtonePlayer();
                try {
                    return new ParcelFileDescriptor.AutoCloseInputStream(player.openRingtone(uri));
                } catch (Exception e2) {
                    throw new IOException(e2);
                }
            }
        }
    }

    /**
     * Helpers that look for a custom sound file on the device by name.
     */
    private static class CustomSoundsUtils {

        /**
         * When the flag check passes, looks for "cust_" + settingName + ".ogg" anywhere under the
         * directory /op1 and returns only that file name, such as "cust_ringtone.ogg"; otherwise
         * returns null so ringtoneRestoreFromDefault falls back to the system property.
         */
        static private String confirmCustSounds(Context context, String settingName) {

            if(DBG_LOGV) {
                Log.v(TAG, "confirmCustSounds: " + settingName);
            }
            if(isFlagOn(context)) {
                String OP1_PATH = "/op1";
                File OP1_FILE = new File(OP1_PATH);

                String cust_sound_name = "cust_" + settingName + ".ogg";
                boolean isFound = searchForFile(OP1_FILE, cust_sound_name);
                if(isFound) {
                    if(DBG) {
                        Log.d(TAG, "confirmCustSounds: We've got " + cust_sound_name);
                    }
                    return cust_sound_name;
                } else if(DBG_LOGV) {
                    Log.v(TAG, "confirmCustSounds: Not found " + cust_sound_name);
                }
            }

            return null;
        }

        static private boolean isFlagOn(Context context) {
            return false;
        }

        static private boolean isCustFlagOn(Context context) {

            boolean isFlagOn = false;
            int PARAM_CUST_FLAG = 4;
            int CUSTOM_TYPE_NONE = 0;
            try {
                ServiceManager serviceManager = context.getSystemService(ServiceManager.class);
                Object oRemoteService = ServiceManager.getService("ParamService");
                Class<?> cStub = Class.forName("com.ixlalor.os.IParamService$Stub");
                Method asInterface = cStub.getMethod("asInterface", IBinder.class);

                Object oIParamService = asInterface.invoke(null, oRemoteService);
                Method getParamIntSYNC = oIParamService.getClass().getMethod("getParamIntSYNC", int.class);

                int custFlag = (int)getParamIntSYNC.invoke(oIParamService, PARAM_CUST_FLAG);
                if (custFlag != CUSTOM_TYPE_NONE) {
                    if (DBG_LOGV) {
                        Log.i(TAG, "isCustFlagOn: custFlag = " + custFlag);
                    }
                    isFlagOn = true;
                }
            } catch(Exception ex) {
                Log.w(TAG, "isCustFlagOn error: " + ex);
            }

            if (DBG) {
                Log.v(TAG, "isCustFlagOn: " + isFlagOn);
            }

            return isFlagOn;
        }

        /**
         * Depth-first search that stops at the first file whose name equals searchName; a root
         * that is itself a file matches by its own name, and null arguments or an unlistable
         * directory give false.
         */
        static private boolean searchForFile(File rootPath, String searchName) {
            if(rootPath == null || searchName == null) {
                return false;
            }

            boolean isFound = false;
            if(rootPath.isDirectory()) {
                File[] subPaths = rootPath.listFiles();
                if(subPaths == null) {
                    if(DBG_LOGV) {
                        Log.v(TAG, "searchForFile: '" +
                                rootPath.getAbsolutePath() + "' has no children dirs");
                    }
                    return false;
                }

                for(File currentItem : subPaths) {
                    if(currentItem.isDirectory()) {
                        // Each subdirectory result overwrites isFound, but the loop breaks as soon
                        // as it is true, so an earlier false never hides a later match.
                        isFound = searchForFile(currentItem, searchName);
                    } else {
                        if(DBG_LOGV) {
                            Log.v(TAG, "searchForFile: '" + currentItem.getName() + "'");
                        }
                        if(searchName.equals(currentItem.getName()) && currentItem.exists()) {
                            isFound = true;
                        }
                    }
                    if(isFound) {
                        if(DBG_LOGV) {
                            Log.v(TAG, "searchForFile: We got " + searchName);
                        }
                        break;
                    }
                }
                return isFound;
            }

            if(searchName.equals(rootPath.getName()) && rootPath.exists()) {
                return true;
            }

            return false;
        }
    }

    @Override
    public Uri ringtoneCopyFrom3rdParty(Context context, int ringType, Uri fileUri) {
        String pkgName = context.getPackageName();
        Uri copiedUri = fileUri;
        ContentResolver resolver = context.getContentResolver();

        CommonUtils.getExternalPath();
        // The client is released in the finally below, which also runs for the early returns
        // inside the try; the null-client return happens before the try and needs no release.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (client == null) {
            Log.w(TAG, "Fail to acquire provider client. Skip the validating function in ringtoneCopyFrom3rdParty.");
            return copiedUri;
        }

        if(DBG) {
            Log.d(TAG, "ringtoneCopyFrom3rdParty: pkg[" + pkgName + "], ringType[" + ringType + "], uri[" + fileUri + "].");
        }

        // MMS notification (8) is handled as a notification
        if (ringType == 8) {
            ringType = RingtoneManager.TYPE_NOTIFICATION;
        }

        String[] custRingtoneColumn = new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};

        // The last path segment is used as the row _id, so .../media/42 queries _id = 42.
        String strID = fileUri.getLastPathSegment();

        Cursor cursor = null;
        try{
            cursor = client.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    custRingtoneColumn, "_id=?", new String[]{strID}, null);

            // No cursor or no row means there is nothing to inspect, so the URI comes back as
            // given.
            if(cursor == null || !cursor.moveToNext()) {
                return copiedUri;
            }
            String strRingPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            String strRingTitle = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            String strRingMime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));

            if (DBG) {
                Log.d(TAG, "ringtoneCopyFrom3rdParty: '" + strRingTitle
                        + "' came from [" + strRingPath + "].");
            }
            // Only the generic wildcard type triggers the slower track inspection; a concrete type
            // such as audio/mpeg is kept.
            if("audio/*".equals(strRingMime)) {
                strRingMime = ValidatingUtils.ringtoneCheckMimeType(client, fileUri);
            }
        }catch (Exception ex) {
            Log.w(TAG, "ringtoneCopyFrom3rdParty error: " + ex);
            return copiedUri;
        }finally{
            IoUtils.closeQuietly(cursor);
            ContentProviderClient.releaseQuietly(client);
        }
        return copiedUri;
    }

    @Override
    public Uri validForSound(Context context, Uri soundUri, String soundType) {
        String scheme = soundUri != null ? soundUri.getScheme() : null;

        if(soundUri == null || context == null || !"content".equals(scheme)) {
            return soundUri;
        }

        ContentProviderClient client =  null;
        ContentResolver resolver = context.getContentResolver();
        client = resolver.acquireUnstableContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (client == null) {
            Log.w(TAG, "Fail to acquire provider client. Skip validForSound for " + soundUri);
            return soundUri;
        }
        try{
            if(DBG) {
                Log.d(TAG, "validForSound from [" + context.getPackageName() + "]: soundUri = " + soundUri.toString() + ", soundType(" + soundType + ")");
            }

            if("settings".equals(soundUri.getAuthority())) {
                soundType = soundUri.getLastPathSegment();

                int type = RingtoneManager.getDefaultType(soundUri);
                Uri actualSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
                // An internal sound fails the first test here, so soundUri becomes that internal
                // URI, the check below is skipped because it is not external, and the internal URI
                // is returned.
                if(CommonUtils.ringtoneIsExternal(actualSoundUri)
                        && CommonUtils.confirmExternalPermission(context, actualSoundUri, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && ValidatingUtils.ringtoneCheckUriValidForClient(client, actualSoundUri)) {
                    if (DBG) {
                        Log.d(TAG, "Valid ringtone(" + soundType + ") = " + soundUri);
                    }

                    // be a single ringtone for MMS
                    if ("mms_notification".equals(soundType)) {
                        Log.d(TAG, "Return actualSoundUri for type[" + soundType + "] = " + actualSoundUri);
                        if (DBG_LOGV) {
                            Log.v(TAG, " === Stack Dump Start === ", new Throwable());
                            Log.v(TAG, " === Stack Dump End === ");
                        }

                        return actualSoundUri;
                    }
                    return soundUri;
                }

                // Continue validating with the actual sound behind the settings uri.
                soundUri = actualSoundUri;
            }

            // Only external sounds the caller may read are validated; a gone sound is the one case
            // that triggers a restore.
            if (CommonUtils.confirmExternalPermission(context, soundUri, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !ValidatingUtils.ringtoneCheckUriValidForClient(client, soundUri)) {
                if(DBG) {
                    Log.d(TAG, "validForSound: Sound was gone.");
                }
                String ringtoneType = soundType;
                // The type is guessed from Settings only when the caller gave none and the URI was
                // not a settings URI, since a settings URI has already filled soundType.
                if(ringtoneType == null) {
                    ringtoneType = CommonUtils.ringtoneTypeCheck(context, soundUri);
                }
                return CommonUtils.ringtoneRestoreFromDefault(context, client, ringtoneType, soundUri);
            }
        }catch (Exception ex) {
            Log.w(TAG, "validForSound error: ", ex);
        }finally{
            // Released on every path after acquisition, including the returns inside the try.
            ContentProviderClient.releaseQuietly(client);
        }
        return soundUri;
    }

    @Override
    public boolean ringtoneCheckUriValid(Context context, Uri fileUri) {
        ContentResolver resolver = null;
        ContentProviderClient client = null;
        boolean validResult = true;

        if(CommonUtils.confirmExternalPermission(context, fileUri, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if(ValidatingUtils.validForProvider(context, fileUri)) {
                // Non-system callers skip the provider check entirely and always get true.
                boolean isSystemApp = context.getApplicationInfo().isSystemApp() || context.getApplicationInfo().isPrivilegedApp();
                if (isSystemApp) {
                    resolver = context.getContentResolver();
                    client = resolver.acquireUnstableContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    if(client != null) {
                        try {
                            validResult = ValidatingUtils.ringtoneCheckUriValidForClient(client, fileUri);
                        } catch (Exception ex) {
                            Log.w(TAG, "ringtoneCheckUriValid failed: " + ex);
                        } finally {
                            ContentProviderClient.releaseQuietly(client);
                        }
                    }
                }
            }
        }
        return validResult;
    }

    @Override
    public boolean isCustomFlagOn(Context context) {
        return CustomSoundsUtils.isFlagOn(context);
    }

    @Override
    public String confirmCustSounds(Context context, String settingName) {
        return CustomSoundsUtils.confirmCustSounds(context, settingName);
    }

    @Override
    public int getVibratorSceneId(Context context, Uri ringtoneUri) {
        int sceneId = -1;
        try {
            IOnePlusExService exService = IOnePlusExService.Stub.asInterface(ServiceManager.getService("OnePlusExService"));
            sceneId = exService.getUserVibratorSceneId(ringtoneUri, context.getUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if(DBG){
            Log.d(TAG, "getUserVibratorSceneId: " + ringtoneUri + " from '" + context.getPackageName() + "', sceneId = " + sceneId + ", user = " + context.getUserId());
        }
        return sceneId;
    }

    @Override
    public void setActualDefaultRingtoneUri(Context context, String setting, Uri ringtoneUri) {
        ContentResolver resolver = context.getContentResolver();
        String newRingSetting = ringtoneUri != null ? ringtoneUri.toString() : null;

        boolean isSystemDefaultApp = false;
        int uid = -1;
        if (context.getApplicationInfo() != null) {
            isSystemDefaultApp = context.getApplicationInfo().isPrivilegedApp() || context.getApplicationInfo().isSystemApp();
            uid = context.getApplicationInfo().uid;
        }
        if (DBG) {
            Log.d(TAG, "setActualDefaultRingtoneUri: Set '" + setting + "' as ["
                    + ringtoneUri + "] from " + context.getPackageName() + ", uid = " + uid);
            if (DBG_LOGV) {
                Log.v(TAG, "setActualDefaultRingtoneUri:", new Throwable());
            }
        }

        // For callers that are neither system nor privileged apps, a new notification sound is
        // also stored as the MMS sound so both play the same tone.
        if (setting == Settings.System.NOTIFICATION_SOUND && !isSystemDefaultApp) {
            Log.d(TAG, "setActualDefaultRingtoneUri: Also set [mms_notification] as ["
                    + newRingSetting + "] from " + context.getPackageName() + "(" + uid + ")");
            Settings.System.putStringForUser(resolver, "mms_notification", newRingSetting, context.getUserId());
        }

        // Mirroring option "Ring for each SIM"
        if (setting == Settings.System.RINGTONE) {
            // Only a stored value of 1 keeps the two SIM ringtones separate; 0 or an unset value
            // copies the new ringtone into ringtone_2.
            boolean isRingForEachSIM = (Settings.System.getInt(resolver, "op_sim_sw", 0) == 1);
            if (!isRingForEachSIM) {
                Log.d(TAG, "setActualDefaultRingtoneUri: Also set [ringtone_2] as [" +
                        newRingSetting + "] from " + context.getPackageName() + "(" + uid + ")");
                Settings.System.putStringForUser(resolver, "ringtone_2", newRingSetting, context.getUserId());
            }
        }

        if(ringtoneUri != null) {
            if (setting == Settings.System.NOTIFICATION_SOUND
                    && !isSystemDefaultApp) {
                // 8 is the MMS notification type
                Uri cacheMmsUri = RingtoneManager.getCacheForType(8, context.getUserId());
                // Nothing is copied when no MMS cache URI exists for the user.
                if(cacheMmsUri != null) {
                    // Try-with-resources closes both streams even when the copy fails; a failure
                    // is only logged and the settings written above stay changed.
                    try(
                            InputStream in = CommonUtils.openRingtone(context, ringtoneUri);
                            OutputStream out = resolver.openOutputStream(cacheMmsUri);
                    ) {
                        FileUtils.copy(in, out);
                    } catch (IOException e) {
                        Log.w(TAG, "Failed to cache mms ringtone: " + e);
                    }
                }
            }
        }
    }

    @Override
    public void setActualRingtoneUriBySubId(Context context, int subId, Uri ringtoneUri) {
        if(subId < 0 || subId >= 2) {
            return;
        }

        // The left operand is a String, so the char and the sum concatenate: sub id 1 gives
        // "ringtone" + '_' + 2 = "ringtone_2".
        String setting = (subId == 0) ? Settings.System.RINGTONE : Settings.System.RINGTONE + '_' + (subId + 1);
        Settings.System.putString(context.getContentResolver(), setting,
                ringtoneUri != null ? ringtoneUri.toString() : null);

        if(ringtoneUri != null) {
            Uri cacheUri = getCacheForUri(RingtoneManager.TYPE_RINGTONE, Settings.System.getUriFor(setting), context.getUserId());
            if(cacheUri != null) {
                if(DBG) {
                    Log.d(TAG, "setActualRingtoneUriBySubId(" + subId + "): Cache for "
                            + setting + "(" + RingtoneManager.TYPE_RINGTONE + ") from " + ringtoneUri);
                }
                // Both streams are closed on every path and a failed copy is logged without
                // undoing the setting.
                try (
                        InputStream in = CommonUtils.openRingtone(context, ringtoneUri);
                        OutputStream out = context.getContentResolver().openOutputStream(cacheUri);
                ) {
                    FileUtils.copy(in, out);
                } catch (IOException e) {
                    Log.w(TAG, "setActualRingtoneUriBySubId Failed to cache ringtone: " + cacheUri, e);
                }
            }
        }
    }

    @Override
    public Uri getStaticDefaultRingtoneUri(Context context){
        String uri = Settings.System.getStringForUser(context.getContentResolver(), "ringtone_default",
            context.getUserId());
        return uri != null ? Uri.parse(uri) : null;
    }
    @Override
    public int getDefaultRingtoneSubIdByUri(Uri defaultRingtoneUri) {
        if(defaultRingtoneUri == null) {
            return  -1;
        }

        if(defaultRingtoneUri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
            return 0;
        }

        String uriString = defaultRingtoneUri.toString();
        int subId = -1;
        if(uriString.startsWith(Settings.System.DEFAULT_RINGTONE_URI.toString())) {
            try {
                // With no underscore lastIndexOf returns -1, so the whole string is parsed, fails,
                // and the method returns -1.
                subId = Integer.parseInt(uriString.substring(uriString.lastIndexOf("_") + 1));
            } catch(NumberFormatException ex) {
                return -1;
            }
            if(subId > 0 && subId <= 2) {
                return subId - 1;
            }
        }

        return -1;
    }
    @Override
    public Uri getDefaultRingtoneUriBySubId(int subId) {
        if(subId < 0 || subId >= 2) {
            return null;
        }

        if(subId == 0) {
            return Settings.System.DEFAULT_RINGTONE_URI;
        }

        String uriString = Settings.System.DEFAULT_RINGTONE_URI.toString() + '_' + (subId + 1);
        return Uri.parse(uriString);
    }

    @Override
    public Uri getActualRingtoneUriBySubId(Context context, int subId) {
        if(subId < 0 || subId >= 2) {
            return null;
        }

        String setting = (subId == 0) ? Settings.System.RINGTONE : Settings.System.RINGTONE + '_' + (subId + 1);
        Uri ringToneUri = null;
        String uriString = null;
        try {
            uriString = Settings.System.getStringForUser(context.getContentResolver(), setting,
                    context.getUserId());
            if(null == uriString)
            {
                if(DBG) {
                    Log.d(TAG, "getActualRingtoneUriBySubId(" + subId + ") = " + uriString);
                }
                return null;
            }
            else
            {
                // Set as a fallback before the stored URI is checked; the query below replaces it
                // only when the stored sound still resolves.
                ringToneUri = getStaticDefaultRingtoneUri(context);
            }
        } catch(Exception ex) {
            if(DBG) {
                Log.w(TAG, "getActualRingtoneUriBySubId(" + subId + ") error: ", ex);
            }
            ringToneUri = null;
        }

        if (uriString != null) {
            Cursor c = null;
            try {
                // Any query result with rows counts as the sound existing; an exception is logged
                // and leaves the fallback in place.
                c = context.getContentResolver()
                        .query(Uri.parse(uriString), null, null,
                               null, null);
                if(c != null && c.getCount() > 0){
                    ringToneUri = Uri.parse(uriString);
                }
            }catch(Exception ex){
                Log.e(TAG, "ex " + ex);
            }finally{
                IoUtils.closeQuietly(c);
            }
        }

        if (ringToneUri == null) {
            Log.w(TAG, "getActualRingtoneUriBySubId(" + subId + ") failed.");
            ringToneUri = getDefaultRingtoneUriBySubId(subId);
        }

        Log.d(TAG, "getActualRingtoneUriBySubId(" + subId + ") of user[" + context.getUserId() + "] = " + ringToneUri);

        return ringToneUri;
    }

    @Override
    public Uri getCacheForUri(int type, Uri uri, int userId) {
        Uri cacheUri = null;
        try {
            if((type & RingtoneManager.TYPE_RINGTONE) != 0 && uri != null
                    && "ringtone_2".equals(uri.getLastPathSegment())) {
                cacheUri = ContentProvider.maybeAddUserId(Settings.System.RINGTONE_2_CACHE_URI, userId);
            } else {
                cacheUri = RingtoneManager.getCacheForType(type, userId);
            }
        } catch (Exception ex) {
            Log.w(TAG, "getCacheForUri(" + type +") error: uri = " + uri, ex);
        }
        if(DBG) {
            Log.d(TAG, "getCacheForUri: type(" + type + ") uri[" + uri + "] : " + cacheUri);
        }
        return cacheUri;
    }
}
