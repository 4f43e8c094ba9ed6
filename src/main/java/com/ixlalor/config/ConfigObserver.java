/*
 * Registers a ContentObserver on the Settings.Global URI of the config name; on each change it
 * reads the value through a new ConfigGrabber and hands the parsed array, empty when unset or
 * malformed, to the ConfigUpdater. Nothing is read at registration, so a caller that needs the
 * current value must call ConfigGrabber itself. Each register call adds another observer.
 */
package com.ixlalor.config;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import org.json.JSONArray;

/**
 * Watches an online config (see ConfigGrabber) and hands each new value to an updater.
 */
public class ConfigObserver {
    /** Gets the config after each change. */
    public interface ConfigUpdater {
        void updateConfig(JSONArray configJSONArray);
    }

    private final Context mContext;
    private final Handler mHandler;
    private final ConfigUpdater mUpdater;
    private final String mConfigName;

    public ConfigObserver(Context context, Handler handler, ConfigUpdater updater, String configName) {
        mContext = context;
        mHandler = handler;
        mUpdater = updater;
        mConfigName = configName;
    }

    /** Starts watching; changes are handled on the handler's thread. */
    public void register() {
        // false means only this exact setting URI is watched, not URIs below it.
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(mConfigName), false,
                new ContentObserver(mHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // selfChange is ignored; every notice triggers a full re-read and parse.
                        mUpdater.updateConfig(new ConfigGrabber(mContext, mConfigName).grabConfig());
                    }
                });
    }
}
