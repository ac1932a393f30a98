/*
 * Static display and device helpers. They cover dp to pixel conversion through TypedValue, the
 * real screen size and whether an intent can be resolved. The network check is passed to
 * NetworkUtils, and a colour can be turned into hex text. Conversions use the given context's
 * metrics, or AppUtils' metrics when the context is null.
 */
package tv.miroro.zues.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 px, which gives 28.
        return Math.round(applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float applyDimension(int unit, float value, Context context) {
        // A null context falls back to AppUtils.getMetrics, which itself uses system metrics
        // before AppHolder.init.
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics() : AppUtils.getMetrics();
        return applyDimension(unit, value, metrics);
    }

    public static float applyDimension(int unit, float value, DisplayMetrics metrics) {
        return TypedValue.applyDimension(unit, value, metrics);
    }

    /**
     * The full size of the default display in pixels.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // getRealSize counts the system bars too, so the size can be larger than the app
            // window.
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    /**
     * True when some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    /**
     * Lower-case "#rrggbb", the alpha dropped: 0xFF0091A7 gives "#0091a7".
     */
    public static String colorToHex(int color) {
        // Masking with 0xFFFFFF drops the alpha, and %06x pads with zeros, so 0xFF0000FF gives
        // "#0000ff".
        return String.format("#%06x", color & 0xFFFFFF);
    }
}
