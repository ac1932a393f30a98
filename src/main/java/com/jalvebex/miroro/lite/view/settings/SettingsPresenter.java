/*
 * Carries out the settings actions for the view. Switch changes are written to KvPreferences as
 * the negation of the value passed in. Cache size is the sum, in megabytes, of several folders
 * plus the Fresco and Glide disk caches, rounded to two decimals. Clearing drops Glide's memory
 * cache on the calling thread, then deletes the disk caches and folders on an io thread before
 * telling the view to show zero. The constructor registers the presenter with the view, so
 * building it is what wires the two together.
 */
package com.jalvebex.miroro.lite.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.jalvebex.miroro.AppConstants;
import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.view.diagnose.DiagnoseActivity;
import com.jalvebex.miroro.lite.view.mine.LoginDialog;
import com.jalvebex.miroro.lite.view.mine.LogoutCallback;
import com.jalvebex.miroro.lite.view.push.PushActivity;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import tv.miroro.internal.core.contact.IoUtils;
import tv.miroro.zues.utils.CachePaths;
import tv.miroro.zues.utils.ToastUtils;

public class SettingsPresenter implements SettingsContract.SettingsPresenterApi {

    /**
     * A fixed folder on external storage. Both getCacheSize and clearCacheInBackground use it, so
     * measuring and deleting cover the same place.
     */
    private String cacheDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/jalvebex/chushoulite/.account_thumbnail/";
    private SettingsContract.SettingsView view;
    /**
     * Held only while a login dialog is open. Its dismiss listener clears it, which lets
     * openPrivacy tell whether one is already showing.
     */
    private LoginDialog loginDialog;

    public SettingsPresenter(@NonNull SettingsContract.SettingsView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void logout(View view) {
        // Inside this callback the parameter view (the tapped row) shadows the field, so the
        // contract view is reached as SettingsPresenter.this.view.
        MiroroApi.logout(new LogoutCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                super.onResultWithData(responseBodyString, message, data);
                AppLogger.debugLog("settings  退出登录");
                if (null == view) {
                    return;
                }
                view.setClickable(true);
                // A response is not enough on its own: the screen closes only when the login state
                // has actually become logged out. Otherwise the row just becomes clickable again.
                if (!AppUtils.isLoggedIn()) {
                    view.setVisibility(View.GONE);
                    ToastUtils.show(view.getContext(), R.string.settings_menu_quit_dialog_quit_success);
                    SettingsPresenter.this.view.finishActivity();
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                // Error path: the server message is toasted and the row is re-enabled so logout
                // can be retried.
                ToastUtil.showText(message);
                if (null == view) {
                    return;
                }
                view.setClickable(true);
            }
        });
    }

    @Override
    public void clearCache() {
        // Glide's clearMemory has to run on the main thread and clearDiskCache off it, which is
        // why this step comes before the io-thread work.
        Glide.get(AppUtils.getContext()).clearMemory();
        startClearCache();
    }

    private void startClearCache() {
        Flowable.create(this::emitClearCache, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCacheCleared, SettingsPresenter::handleError);
    }

    private void emitClearCache(FlowableEmitter<Integer> emitter) throws Exception {
        if (emitter.isCancelled()) {
            return;
        }
        emitter.onNext(clearCacheInBackground());
        emitter.onComplete();
    }

    /**
     * Runs on the main thread after the deletions finish. The view is set to 0 rather than
     * measured again, and is skipped if the activity is null or finishing.
     */
    private void onCacheCleared(Integer result) throws Exception {
        ToastUtils.showDefault(R.string.settings_menu_clear_cache_dialog_success);
        if (!view.isActivityGone()) {
            view.showCacheSize(0);
        }
    }

    private int clearCacheInBackground() {
        AppLogger.debugLog("settings  清除缓存线程"+Thread.currentThread().getName());
        // An exception from any step leaves clearCacheInBackground. Flowable.create turns it into
        // an error for handleError, and the later folders stay in place.
        Glide.get(AppUtils.getContext()).clearDiskCache();
        // Fresco
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();

        // rx_logs
        String rx_logs = AppUtils.getContext().getFilesDir().getAbsolutePath() +
                "/logger";
        if (!AppUtils.isBlank(rx_logs)) {
            IoUtils.delete(new File(rx_logs));
        }

        if (!AppUtils.isBlank(cacheDirPath)) {
            IoUtils.delete(new File(cacheDirPath));
        }
        if (!AppUtils.isBlank(CachePaths.imageCacheDir)) {
            IoUtils.delete(new File(CachePaths.imageCacheDir));
        }
        // 清除webview populate file
        if (!AppUtils.isBlank(AppConstants.webViewCacheDir)) {
            IoUtils.delete(new File(AppConstants.webViewCacheDir));
        }

        return 0;
    }

    private static void handleError(Throwable throwable) throws Exception {
        AppLogger.debugLog("settings  清除缓存出错" + throwable);
        throwable.printStackTrace();
        ToastUtil.showText(throwable.toString());
    }

    @Override
    public Float getCacheSize() {
        // rx_logs
        float rx_logs = getDirSizeMb(AppUtils.getContext().getFilesDir()
                .getAbsolutePath() + "/logger");
        float image = 0;
        if (!AppUtils.isBlank(CachePaths.imageCacheDir)) {
            AppLogger.debugLog("settings   image cache地址" + CachePaths.imageCacheDir);
            image = getDirSizeMb(CachePaths.imageCacheDir);
        }
        // 裁剪库缓存
        float crop = getDirSizeMb(cacheDirPath);
        AppLogger.debugLog("settings   裁剪库缓存" + cacheDirPath);

        // Fresco
        float sizeFresco = getFrescoCacheSize();
        float sizeGlide = getGlideCacheSize();
        // WebView 缓存
        float webViewCacheSize = getDirSizeMb(AppConstants.webViewCacheDir);
        AppLogger.debugLog("settings   webView缓存" + AppConstants.webViewCacheDir);

        AppLogger.debugLog("settings   " + "webViewCacheSize = "+webViewCacheSize+" logSize = " + rx_logs + " imageSize = " +
                image + " cropSize = " + crop + " fresco = " + sizeFresco + " glide = " + sizeGlide);
        float cacheSize = rx_logs + image + crop + sizeFresco + sizeGlide + webViewCacheSize;
        // Summing floats such as 0.01, 1.25 and 2.2 can leave a tail past the second decimal.
        // Multiplying by 100, rounding and dividing brings the result back to 3.46.
        return Math.round(cacheSize * 100) / (float) 100;
    }

    @Override
    public void setBgPlayAllowed(boolean allowed) {
        // Stores the negation of the argument. The fragment passes the switch's old state, so the
        // stored value is the new one. Example: allowed true stores false.
        KvPreferences.getDefault()
                .put("DISK_CACHE_KEY_ALLOW_BG_PLAY", !allowed)
                .commit2();
    }

    @Override
    public void setHardDecodeAllowed(boolean allowed) {
        // Uses the same inversion as setBgPlayAllowed. The key must match the one the fragment
        // reads at startup.
        KvPreferences.getDefault()
                .put("DISK_CACHE_KEY_ALLOW_HARD_DECODE", !allowed)
                .commit2();
    }

    @Override
    public void setWlanOnlyAllowed(boolean allowed) {
        KvPreferences.getDefault()
                .put("DISK_CACHE_KEY_IS_WLAN_ONLY", !allowed)
                .commit2();
    }

    @Override
    public void openAbout(Context context) {
        String deviceID = AppUtils.getDeviceId();
        // The device id is appended as the version query parameter of the about page on the lite
        // API host.
        String aboutUrl = ServerConfig.getLiteApiHost() + "m-lite/about-us.htm?version=" + deviceID;
        AppLogger.debugLog("settings about" + aboutUrl);
        Router2.openWeb(context, aboutUrl, context.getString(R.string.settings_menu_about_title));
    }

    @Override
    public void openDiagnose(Context context) {
        context.startActivity(new Intent(context, DiagnoseActivity.class));
    }

    @Override
    public void openPrivacy(Context context) {
        if (!AppUtils.isLoggedIn()) {
            // A second tap while the login dialog is open does nothing, so dialogs never stack.
            if (null != loginDialog && loginDialog.isShowing()) {
                return;
            }

            loginDialog = new LoginDialog(context);
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loginDialog = null;
                }
            });
            loginDialog.show();
        } else {
            // Logged-in users go straight to the privacy web page chosen by AgreementUrls.
            Router2.openWeb(context, AgreementUrls.getUrl(37), context
                    .getString(R.string.settings_menu_privacy_setting));
        }
    }

    @Override
    public void openPush(Context context) {
        context.startActivity(new Intent(context, PushActivity.class));
    }

    private float getFrescoCacheSize() {
        // The main file cache is asked to trim to its minimum before its size is read, so
        // measuring also shrinks it.
        Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();
        return toMegabytes(Fresco.getImagePipelineFactory().getMainFileCache().getSize());
    }

    private static float toMegabytes(long number) {
        // Converts bytes to megabytes at two decimals and keeps anything nonzero visible. 2,000
        // bytes is about 0.0019 MB, or 0.19 hundredths, which rounds to 0; since the byte count is
        // not zero, 0.01 is returned. 1,048,576 bytes gives 1.0.
        float size = Math.round(number / 1024f / 1024f * 100) / (float) 100;
        if (size == 0) {
            if (number == 0) {
                size = 0;
            } else {
                size = 0.01f;
            }
        }
        return size;
    }

    public float getGlideCacheSize() {
        float size = 0;
        // A failure while sizing Glide's disk cache folder is logged and counted as 0, so the
        // total can still be shown.
        try {
            String imagePath = AppUtils.getContext().getCacheDir() + "/image_manager_disk_cache";
            AppLogger.debugLog("settings   glide cache地址" + imagePath);
            size = toMegabytes(AppUtils.getFolderSize(new File(imagePath)));
        } catch (Exception e) {
            AppLogger.debugLog("settings  glide缓存大小获取出错");
            e.printStackTrace();
        }
        return size;
    }

    private static float getDirSizeMb(String dirPath) {
        // Uses the same rounding as toMegabytes but starts from a path, with the folder size
        // widened to float before dividing.
        float folderSize = AppUtils.getFolderSize(new File(dirPath));
        float size = Math.round(folderSize / 1024f / 1024f * 100) / (float) 100;
        // a non-empty directory that rounds down to zero is shown as 0.01M
        if (size == 0) {
            if (folderSize == 0) {
                size = 0;
            } else {
                size = 0.01f;
            }
        }
        return size;
    }
}
