/*
 * Every overload ends in show(Context, CharSequence), which shows the toast at once on the main
 * thread. From any other thread it posts the toast to a Handler on the main looper. That Handler
 * is made lazily and then kept for later calls.
 */
package tv.miroro.zues.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short toasts. The forms without a context use the app context; a call off the main thread is
 * posted to it.
 */
public class ToastUtils {
    /**
     * Created by the first call from a thread other than the main one, under the class lock, and
     * shared after that.
     */
    private static Handler mainHandler;

    public static void show(final Context context, final CharSequence text) {
        // A null context, or text that AppUtils.isEmpty treats as empty, shows nothing and posts
        // nothing.
        if (context == null || AppUtils.isEmpty(text)) {
            return;
        }
        // On the main looper already, so the toast is shown directly without a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        synchronized (ToastUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // The Runnable captures the context and text, so the toast uses the values given at call
        // time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The string is resolved on the caller's thread; only the display may be posted.
     */
    public static void show(Context context, @StringRes int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    /**
     * Forms without a context pass the app context; if it is null, the null check in show drops
     * the call.
     */
    public static void show(String text) {
        show(AppUtils.getAppContext(), text);
    }

    public static void show(@StringRes int resId) {
        show(AppUtils.getAppContext(), resId);
    }

    public static void showRes(Context context, @StringRes int resId) {
        show(context, resId);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showTextRes(Context context, @StringRes int resId) {
        show(context, resId);
    }

    public static void showResText(@StringRes int resId) {
        show(resId);
    }

    public static void showDefault(@StringRes int resId) {
        show(resId);
    }
}
