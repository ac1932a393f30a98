package com.jalvebex.miroro.stats.event;

import com.jalvebex.miroro.lite.utils.AppLogger;

/**
 * Usage events, as alternating keys and values, go to the log.
 */
public class EventReporter {

    public static void report(Object... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(keyValues[i]).append('=').append(keyValues[i + 1]).append(' ');
        }
        AppLogger.logValue("EventReporter", sb.toString());
    }
}
