/*
 * Builds the device's operating system name from the platform release.
 */
package com.jalvebex.miroro.common;

import android.os.Build;

public class DeviceUtils {

    /**
     * e.g. "Android 14".
     */
    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
