/*
 * Colours the activity's status bar and reads the status bar height. setup does nothing before
 * Lollipop, where setStatusBarColor is not available. apply only calls setup.
 */
package tv.miroro.zues.utils.systemBar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.zues.R;

public class SystemBarUtils {

    /**
     * Gives the activity's status bar the app's status bar colour (Android 5.0 and later).
     */
    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled, or the colour set
        // below is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.zues_status_bar));
    }

    public static void apply(Activity activity) {
        setup(activity);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; when it is missing, the id is 0 and the height
        // returned is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
