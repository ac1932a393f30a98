// Stand-in for TalkingData's TCAgent (an analytics service that can't be had here): nothing is
// sent; with LOG_ON the calls it would report go to the log.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static boolean LOG_ON;

    public static void init(Context context, String appId, String channel) {
        log("init " + appId + " " + channel);
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getSimpleName());
    }

    private static void log(String message) {
        if (LOG_ON) {
            Log.d("TCAgent", message);
        }
    }
}
