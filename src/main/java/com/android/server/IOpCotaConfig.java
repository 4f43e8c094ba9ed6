/*
 * Initialised from a SystemConfig.ScInner; collects Cota system configs and reports its enabled
 * state and app directories.
 */
package com.android.server;

import java.io.File;

public interface IOpCotaConfig {
    void init(SystemConfig.ScInner scInner);

    void collectCotaSystemConfigs();

    boolean isCotaEnabled();

    File getCotaPrivAppDirectory();

    File getCotaAppDirectory();

    File getCotaReserveAppDirectory();
}
