package com.jalvebex.miroro.lite.utils.device;

import com.jalvebex.miroro.lite.utils.AppLogger;

/**
 * Counts the main screen's gesture and panel events and logs each one; no server takes these
 * stats. While paused, events are not counted.
 */
public class DeviceStatReporter {
    private static final String TAG = "DeviceStat";
    private static boolean paused;
    private static int reports;
    private static int closes;
    private static int releases;

    /** The horizontal guide was swiped away. */
    public static void report() {
        if (!paused) {
            reports++;
            AppLogger.logValue(TAG, "guide swiped, total " + reports);
        }
    }

    /** The offline card's close button was tapped. */
    public static void reportClose() {
        if (!paused) {
            closes++;
            AppLogger.logValue(TAG, "offline card closed, total " + closes);
        }
    }

    /** The chat list was flung to the right. */
    public static void release() {
        if (!paused) {
            releases++;
            AppLogger.logValue(TAG, "chat flung right, total " + releases);
        }
    }

    public static void pauseReport() {
        paused = true;
    }

    public static void resumeReport() {
        paused = false;
    }
}
