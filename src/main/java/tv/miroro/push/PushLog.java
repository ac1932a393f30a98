/*
 * Writes log lines under the tag "test", and prefixes each one with the caller's method, file and
 * line taken from the current thread's stack trace.
 */
package tv.miroro.push;

import android.util.Log;

import tv.miroro.zues.utils.EnvUtils;

public class PushLog {
    // Detailed output is only written outside the production environment
    public static void logInfo(String format, Object... args) {
        if(!EnvUtils.isTestEnv()){
            Log.d("test","正式环境");
            return;
        }
        // Index 4 skips the stack-capturing frames, formatLog and logInfo or logError, so the
        // prefix names whoever called the logger.
        Log.d("test", formatLog(format, 4, args));
    }

    public static void logError(String format, Object... args) {
        EnvUtils.isTestEnv();
        Log.e("test", formatLog(format,4,args));
    }

    private static String formatLog(String format, int index, Object... args) {
        try {
            return callerLocation(Thread.currentThread().getStackTrace(), index) + String.format(format, args);
        } catch (Throwable e) {
            // Any failure, such as a format string that does not match its arguments, logs the raw
            // format with no location.
            return format;
        }
    }

    // Describes the stack frame at the given index as method(file:line)
    private static String callerLocation(StackTraceElement[] stackTraceElements, int index) {
        StringBuilder builder = new StringBuilder();
        // A stack shorter than index + 1 frames gives an empty prefix.
        if (stackTraceElements != null && stackTraceElements.length > index) {
            StackTraceElement caller = stackTraceElements[index];
            builder.append(caller.getMethodName());
            builder.append("(");
            builder.append(caller.getFileName());
            builder.append(":");
            builder.append(caller.getLineNumber());
            builder.append(")");
        }
        return builder.toString();
    }
}
