/*
 * Converts dp and sp values to whole pixels through TypedValue.applyDimension, rounding to the
 * nearest pixel.
 */
package com.jalvebex.miroro.lite.widget.toast.permission;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp and sp to pixels. Without a context the system display metrics are used.
 */
public class DensityUtils {

    /**
     * Resources.getSystem gives the system display metrics, not the app context's own
     * configuration.
     */
    public static int dpToPx(float dp) {
        return toPx(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        return toPx(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    private static int toPx(int unit, float value, DisplayMetrics metrics) {
        // Rounds rather than truncates: at density 1.5, 3dp is 4.5px and becomes 5; at density
        // 2.0, 0.3dp is 0.6px and becomes 1.
        return Math.round(TypedValue.applyDimension(unit, value, metrics));
    }
}
