package com.jalvebex.miroro.lite.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.utils.AppUtils;

/**
 * Shows toasts on the Activity that ActivityTracker reports as current.
 */
public class ToastUtil {
    private static ToastBuilder currentToast;
    private static WeakReference<Activity> toastActivity;

    /**
     * Does nothing when no application context is available.
     */
    public static void showResText(@StringRes int resId) {
        Context context = AppUtils.getContext();
        if (context == null) return;
        showText(context.getString(resId));
    }

    /**
     * Nothing is shown for empty text or when there is no current Activity.
     */
    public static void showText(String text) {
        if (TextUtils.isEmpty(text)) return;

        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        // One toast is kept and reused, so a new message replaces the previous text instead of
        // queuing; it is made again whenever the current Activity changes.
        if (currentToast == null || toastActivity == null || toastActivity.get() != activity) {
            currentToast = ToastProxy.create(activity, text, Toast.LENGTH_SHORT);
            toastActivity = new WeakReference<>(activity);
        } else {
            currentToast.setText(text);
        }

        // Re-centered on every call.
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    /**
     * show toast immediately.
     * you should check show situation for yourself
     * @param text content
     */
    public static void showImmediately(String text) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        // Builds a fresh toast every time, skipping the shared one, the empty-text check and
        // centering.
        ToastProxy.create(activity, text, Toast.LENGTH_SHORT).show();
    }
}
