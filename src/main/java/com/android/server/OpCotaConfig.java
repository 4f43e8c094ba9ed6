/*
 * Reads extra system configuration from a COTA image root and reports app directories under that
 * root. Nothing is read unless the system property "sys.cotaimg.verify" is exactly "1". The root
 * comes from an environment variable, or a fixed default path when that variable is unset. `init`
 * must run before `collectCotaSystemConfigs`, which uses the stored `SystemConfig.ScInner`.
 */
package com.android.server;

import android.os.Environment;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.File;

public class OpCotaConfig implements IOpCotaConfig {
    private static final String TAG= "SystemConfig[Cota]";

    private static final String PROP_COTA = "sys.cotaimg.verify";
    private static final String ENV_COTA_ROOT = "OPPO_COTA_ROOT";
    /**
     * As an int, -1 has every bit set, so passing it as the flags value turns on every flag bit.
     */
    private static final int ALLOW_ALL = -1;

    /**
     * Stays null until `init` is called; `collectCotaSystemConfigs` dereferences it.
     */
    private SystemConfig.ScInner mScInner;

    @Override
    public void init(SystemConfig.ScInner scInner) {
        mScInner = scInner;
    }

    @Override
    public void collectCotaSystemConfigs() {
        if (!isCotaEnabled()) {
            Slog.w(TAG, "COTA is not enabled! Skipping to read COTA system configs.");
            return;
        }

        final int flags = ALLOW_ALL;
        final File cotaRootDir = getCotaRootDirectory();
        // Reads three directories in this fixed order: feature, then etc/sysconfig, then
        // etc/permissions.
        mScInner.readPermissions(Environment.buildPath(cotaRootDir, "feature"), flags);
        mScInner.readPermissions(Environment.buildPath(cotaRootDir, "etc", "sysconfig"), flags);
        mScInner.readPermissions(Environment.buildPath(cotaRootDir, "etc", "permissions"), flags);
    }

    @Override
    public boolean isCotaEnabled() {
        // An unset property falls back to "0", so COTA counts as disabled unless the value is
        // exactly "1".
        return "1".equals(SystemProperties.get(PROP_COTA, "0"));
    }

    @Override
    public File getCotaPrivAppDirectory() {
        return Environment.buildPath(getCotaRootDirectory(), "priv-app");
    }

    @Override
    public File getCotaAppDirectory() {
        return Environment.buildPath(getCotaRootDirectory(), "app");
    }

    @Override
    public File getCotaReserveAppDirectory() {
        return Environment.buildPath(getCotaRootDirectory(), "del-app");
    }

    private File getCotaRootDirectory() {
        return getDirectorySup(ENV_COTA_ROOT, "/mnt/vendor/my_cota");
    }

    private File getDirectorySup(String variableName, String defaultPath) {
        String path = System.getenv(variableName);
        // The environment is read on every call, so each directory getter rebuilds its path from
        // the current value.
        return path == null ? new File(defaultPath) : new File(path);
    }
}
