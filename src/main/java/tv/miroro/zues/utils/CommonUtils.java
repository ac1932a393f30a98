package tv.miroro.zues.utils;

import android.content.Context;

/**
 * The app context and empty check under the names some callers use; both answer from AppUtils.
 */
public class CommonUtils {

    public static boolean isEmpty(String text) {
        return AppUtils.isEmpty(text);
    }

    public static Context getAppContext() {
        return AppUtils.getAppContext();
    }
}
