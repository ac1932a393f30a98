package tv.miroro.basis.http.listener;

import android.support.annotation.Nullable;

/**
 * Progress and outcome of a file download. onSuccess receives the downloaded File.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess(Object result);

    void onFailure(int errorNo, @Nullable String strMsg, @Nullable Throwable t);
}
