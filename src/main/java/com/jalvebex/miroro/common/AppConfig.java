package com.jalvebex.miroro.common;

import com.jalvebex.miroro.lite.utils.AppUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings the app keeps while it runs.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * Ids of H5 items the user chose not to see again.
     */
    private final Set<String> blockedH5Ids = new HashSet<>();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public Set<String> getBlockedH5Ids() {
        return blockedH5Ids;
    }

    public String getDeviceId() {
        return AppUtils.getDeviceId();
    }

    public void clearCache() {
        blockedH5Ids.clear();
    }
}
