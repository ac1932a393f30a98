/*
 * Starts the Shumei anti-fraud SDK on a background executor and exposes its device id. init
 * returns at once, and until the background task finishes, getDeviceId returns an empty string
 * without calling the SDK, so early callers must handle "". The local DeviceInfo id, or "" when
 * DeviceInfo has no instance, is passed to the SDK as its channel.
 */
package com.jalvebex.miroro.lite.antifraud;

import android.content.Context;

import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.device.DeviceInfo;
import com.jalvebex.miroro.lite.utils.thread.ExecutorHelper;

public class AntiFraud {
    /**
     * volatile so the write made on the executor thread is seen by callers of getDeviceId on other
     * threads.
     */
    private static volatile boolean initialized;

    public static void init() {
        ExecutorHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.ishumei.smantifraud.SmAntiFraud.SmOption options = new com.ishumei.smantifraud.SmAntiFraud.SmOption();
                options.setOrganization("YOUR_SHUMEI_ORGANIZATION");
                String deviceId = "";
                DeviceInfo info = DeviceInfo.getInstance();
                if (info != null) {
                    deviceId = info.getDeviceId();
                }
                options.setChannel(deviceId);
                try {
                    Context context = AppUtils.getContext();
                    if (context != null) {
                        com.ishumei.smantifraud.SmAntiFraud.create(context, options);
                    }
                } catch (Exception e) {
                    AppLogger.logThrowable("ShuMei", "SmAntiFraud create failed", e);
                }
                // Set after the create attempt whatever its outcome, including a null context or a
                // caught exception.
                AntiFraud.initialized = true;
            }
        });
    }

    public static String getDeviceId() {
        String deviceId = "";
        if (initialized) {
            try {
                deviceId = com.ishumei.smantifraud.SmAntiFraud.getDeviceId();
            } catch (Exception e) {
                AppLogger.logThrowable("ShuMei", "getDeviceId failed", e);
            }
        }
        // Stays "" when init has not finished or the SDK call threw.
        return deviceId;
    }
}
