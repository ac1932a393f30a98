/*
 * Listener that shows upload progress in a horizontal ProgressDialog on the activity reported
 * current by ActivityTracker. Progress events create, re-create or update the dialog. Failure and
 * finish events dismiss it, and success events for single keys do nothing.
 */
package com.jalvebex.miroro.lite.utils.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Window;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * UploadProgressHandler
 * 通用的上传进度显示控制
 */
public class UploadProgressHandler implements  ProfileUploadTask.TaskListener {

    protected boolean showDialog = false;
    protected ProgressDialog dialog;
    /**
     * 记录该进度框显示时的activity的弱引用
     */
    private WeakReference<Activity> activityRef;

    public UploadProgressHandler(boolean showDialog) {
        this.showDialog = showDialog;
    }

    @Override
    public void onFailure(ProfileUploadTask task, String name, int httpCode, String errMsg, LinkedList<String> pendingKeys, LinkedList<String> doneKeys) {
        dismissDialog();
    }

    @Override
    public void onComplete(ProfileUploadTask task, String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
    }

    @Override
    public void onProgress(ProfileUploadTask task, String key, double percent) {
        updateProgress(percent);
    }

    @Override
    public void onFinished(ProfileUploadTask task, LinkedList<String> pendingKeys, LinkedList<String> doneKeys) {
        dismissDialog();
    }

    protected void updateProgress(double percent) {

        Activity activity = ActivityTracker.getInstance().getCurrentActivity();

        // No dialog is shown when disabled, or when there is no current activity or it is
        // finishing.
        if (!showDialog || activity == null || activity.isFinishing()) {
            return;
        }

        Activity dialogActivity = null;
        if (activityRef != null) {
            dialogActivity = activityRef.get();
        }

        // A new dialog is made when none exists or the current activity differs from the one that
        // owns the dialog; if that owner has been collected, the ref is empty and the old dialog
        // is reused.
        if (dialog == null || (dialogActivity != null && dialogActivity != activity)) {
            dismissDialog();
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            activityRef = new WeakReference<>(activity);
        }

        if (!dialog.isShowing()) {
            dialog.setMessage(activity.getString(R.string.http_upload_image_message));
            dialog.show();
        }

        // Percent arrives as a fraction: 0.42 becomes 42 on the dialog's default 0-100 scale, and
        // the cast truncates, so 0.999 shows 99.
        dialog.setProgress((int) (percent * 100));
    }

    protected void dismissDialog() {
        // The reference is cleared only when the dialog was showing; a dialog that is not showing
        // stays referenced and can be shown again on the next progress event.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }
}
