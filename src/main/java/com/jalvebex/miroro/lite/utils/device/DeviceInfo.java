/*
 * Builds a singleton lazily and reads its three strings once: from the package manager, from
 * AppUtils' channel and from the secure settings. Version and device id become "" when their
 * source gives null, and none of the values changes after construction.
 */
package com.jalvebex.miroro.lite.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.jalvebex.miroro.lite.utils.AppUtils;

/**
 * This install's version, channel and device id. getInstance is null until the app context is
 * set.
 */
public class DeviceInfo {
    /**
     * Stays null until the first getInstance call that finds an app context.
     */
    private static DeviceInfo instance;

    private final String versionName;
    private final String apkSource;
    private final String deviceId;

    private DeviceInfo(Context context) {
        String version = "";
        try {
            // An unknown package name leaves version as "".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        versionName = version == null ? "" : version;
        apkSource = AppUtils.getChannel();
        // A null ANDROID_ID is turned into "" on the next line.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances.
     */
    public static synchronized DeviceInfo getInstance() {
        // While the app context is unset, each call returns null and tries again on the next call.
        if (instance == null && AppUtils.getContext() != null) {
            instance = new DeviceInfo(AppUtils.getContext());
        }
        return instance;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkSource() {
        return apkSource;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
