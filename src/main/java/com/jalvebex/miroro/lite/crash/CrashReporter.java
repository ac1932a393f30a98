/*
 * Sets up Bugly crash reporting with channel, app version and login user id. init must run after
 * AppUtils holds a context, since the package name is read from it without a null check.
 */
package com.jalvebex.miroro.lite.crash;

import android.content.Context;
import android.os.Process;

import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.device.DeviceInfo;
import com.jalvebex.miroro.lite.utils.process.ProcessUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReporter {
    public static void init() {
        Context context = AppUtils.getContext();
        String packageName = context.getPackageName();
        // A null process name counts as the main process in the upload rule below.
        String processName = ProcessUtils.getInstance().getProcessName(Process.myPid());
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        userStrategy.setAppChannel(AppUtils.getChannel());
        userStrategy.setAppVersion(DeviceInfo.getInstance().getVersionName());
        userStrategy.setAppReportDelay(5000L);
        // only the main process uploads reports
        userStrategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", AppUtils.isDebugEnabled(), userStrategy);
        CrashReport.setIsDevelopmentDevice(context, AppUtils.isDebugEnabled());
        setUserId(AppUtils.getLoginUid());
    }

    public static void setUserId(long uid) {
        // A uid of zero or below leaves the Bugly user id unchanged, so init sets nothing when no
        // positive uid is available.
        if (uid > 0) {
            CrashReport.setUserId(String.valueOf(uid));
        }
    }
}
