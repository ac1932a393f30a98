package tv.miroro.zues.utils;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the library code that has none at hand.
 */
public class AppHolder {
    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static void release() {
        appContext = null;
    }

    static Context get() {
        return appContext;
    }
}
