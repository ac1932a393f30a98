/*
 * Static wrappers over android.util.Log that pass the tag and message through unchanged, with no
 * state of their own. The long names debug, info and error each call the matching short form, so
 * output stays the same whichever name a caller uses.
 */
package tv.miroro.zues.utils;

import android.util.Log;

/**
 * Log output of the libraries. The instance is handed to components that take a logger.
 */
public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    /**
     * Only delegates, so a change to d also changes debug.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        e(tag, msg, throwable);
    }
}
