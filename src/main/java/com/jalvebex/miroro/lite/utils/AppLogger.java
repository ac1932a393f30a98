/*
 * Wraps android.util.Log with static helpers, each sending one message to logcat at debug, info,
 * warning or error level. Every message first goes through String.valueOf or format, so a null
 * message logs as the text null instead of failing. The helpers that take varargs build the text
 * with format, which falls back to the raw message when formatting fails.
 */
package com.jalvebex.miroro.lite.utils;

import android.util.Log;

/**
 * 日志输出，全部写入 logcat。Calls that take a tag use it as is; the others log under TAG.
 */
public class AppLogger {
    private static final String TAG = "MiroroLite";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void errorLog(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void logWarning(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void logWithArgs(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void logJson(String tag, String json) {
        Log.d(tag, String.valueOf(json));
    }

    public static void logObject(Object obj) {
        Log.d(TAG, String.valueOf(obj));
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logValue(String tag, Object value) {
        Log.d(tag, String.valueOf(value));
    }

    public static void logThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    /**
     * Gives the same output as logThrowable; only the order of the parameters differs.
     */
    public static void logThrowableFormat(String tag, Throwable throwable, String msg) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    /**
     * The message is used as a format only when arguments are given, so a plain "%" in it is safe.
     */
    private static String format(String msg, Object... args) {
        // With no args, formatting is skipped, so a message such as "50%" logs unchanged; a null
        // message logs as "null".
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
