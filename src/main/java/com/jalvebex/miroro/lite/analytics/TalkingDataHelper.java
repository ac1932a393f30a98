/*
 * Configures the TalkingData agent once at startup and passes Activity resume and pause events
 * straight through to it.
 */
package com.jalvebex.miroro.lite.analytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.tendcloud.tenddata.TCAgent;

public class TalkingDataHelper {
    public static void init() {
        TCAgent.LOG_ON = AppUtils.isDebugEnabled();
        try {
            ApplicationInfo ai = AppUtils.getContext().getPackageManager().getApplicationInfo(AppUtils.getContext().getPackageName(), 128);
            // The app id comes from manifest meta-data; if metaData is absent this throws, the
            // catch logs it and TCAgent.init is skipped.
            String appId = ai.metaData.getString("TD_APP_ID");
            String channel = AppUtils.getChannel();
            TCAgent.init(AppUtils.getContext(), appId, channel);
        } catch (Exception e) {
            AppLogger.logThrowable("LiteTD", "getApplicationInfo", e);
        }
        // Runs whether or not init above succeeded.
        TCAgent.setReportUncaughtExceptions(true);
    }

    public static void onResume(Activity activity) {
        TCAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        TCAgent.onPause(activity);
    }
}
