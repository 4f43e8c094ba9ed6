/*
 * Looks up a Settings.Global entry by the config name and parses it as JSON; every call reads the
 * setting again, and callers get an array in all cases, never null.
 */
package com.ixlalor.config;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads an online config: the Settings.Global string named after the config, holding a JSON
 * array.
 */
public class ConfigGrabber {
    private final Context mContext;
    private final String mConfigName;

    public ConfigGrabber(Context context, String configName) {
        mContext = context;
        mConfigName = configName;
    }

    /** The config; an empty array when the setting is unset or is not a JSON array. */
    public JSONArray grabConfig() {
        // Settings.Global.getString gives null when no value is stored under the name.
        String value = Settings.Global.getString(mContext.getContentResolver(), mConfigName);
        if (value != null) {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                // Not a JSON array: no config.
            }
        }
        // A fresh empty array covers both the missing and the malformed case, so callers can
        // iterate without a null check.
        return new JSONArray();
    }
}
