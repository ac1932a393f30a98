package tv.miroro.zues.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class EnvUtils {

    /**
     * True in a test (debuggable) build of the app.
     */
    public static boolean isTestEnv() {
        Context context = AppUtils.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
