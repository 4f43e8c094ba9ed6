/*
 * Lists ringtone helpers, most taking a Context for content and settings access. They copy a
 * third-party sound into a ring type, check a sound URI, read custom sound flags and vibration
 * scene ids, and read or write ringtones per subscription id.
 */
package com.ixlalor.media;

import android.content.Context;
import android.net.Uri;

/**
 * What the registry's ONEPLUS_RINGTONE_MANAGER entry offers: sound URI checks and per-SIM
 * ringtone settings.
 */
public interface IOnePlusRingtoneManager {
    public Uri ringtoneCopyFrom3rdParty(Context context, int ringType, Uri fileUri);
    public Uri validForSound(Context context, Uri soundUri, String soundType);
    public boolean ringtoneCheckUriValid(Context context, Uri fileUri);
    public boolean isCustomFlagOn(Context context);
    public String confirmCustSounds(Context context, String settingName);
    public int getVibratorSceneId(Context context, Uri ringtoneUri);
    public void setActualDefaultRingtoneUri(Context context, String setting, Uri ringtoneUri);
    public void setActualRingtoneUriBySubId(Context context, int subId, Uri ringtoneUri);
    public Uri getStaticDefaultRingtoneUri(Context context);
    /**
     * This and getDefaultRingtoneUriBySubId map between a default ringtone URI and a subscription
     * id in opposite directions, without a Context.
     */
    public int getDefaultRingtoneSubIdByUri(Uri defaultRingtoneUri);
    public Uri getDefaultRingtoneUriBySubId(int subId);
    public Uri getActualRingtoneUriBySubId(Context context, int subId);
    /**
     * type and userId select which cache entry is used for uri.
     */
    public Uri getCacheForUri(int type, Uri uri, int userId);
}
