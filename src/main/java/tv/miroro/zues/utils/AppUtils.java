/*
 * Static helpers: the application context held by AppHolder, and display metrics that fall back to
 * system resources before init. It also has null-safe emptiness checks, and number parsing that
 * returns a default instead of throwing. isEmptyList, toInt and parseInt(String) only pass through
 * to another method here.
 */
package tv.miroro.zues.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Collection;

public class AppUtils {

    /**
     * The context AppHolder keeps; null before AppHolder.init.
     */
    public static Context getAppContext() {
        return AppHolder.get();
    }

    public static DisplayMetrics getMetrics() {
        Context context = getAppContext();
        // Before AppHolder.init there is no app context, so the metrics come from the system
        // resources.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> list) {
        return isEmpty(list);
    }

    /**
     * 0 when the text is not a number.
     */
    public static double parseDouble(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            // Whitespace around the text is trimmed first, so " 2.5 " gives 2.5, while "abc" gives
            // 0.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defaultValue) {
        if (isEmpty(text)) {
            return defaultValue;
        }
        try {
            // An out-of-range value such as "3000000000" also throws NumberFormatException, so it
            // gives the default too.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String text) {
        return parseInt(text, 0);
    }
}
