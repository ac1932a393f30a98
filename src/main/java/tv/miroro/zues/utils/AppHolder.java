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

    /**
     * The application context lives as long as the process, so a next start in it keeps it.
     */
    public static void release() {
    }

    static Context get() {
        return appContext;
    }
}
