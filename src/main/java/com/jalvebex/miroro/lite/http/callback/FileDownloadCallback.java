/*
 * Base class for download listeners. It holds the target file given at construction, which the
 * download callback reads through getFile. It turns every generic KSHttpCallback result method
 * into a no-op, so outcomes arrive only through onDownloaded, onError and the optional onProgress.
 */
package com.jalvebex.miroro.lite.http.callback;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.jalvebex.miroro.lite.api.net.HttpResponse;

import java.io.File;

/**
 * 文件下载回调，{@link #onResult(HttpResponse)}为空实现
 */
public abstract class FileDownloadCallback extends DefaultKSHttpCallback {

    private File file;

    /**
     * The private no-argument constructor forces each subclass to supply a file.
     */
    private FileDownloadCallback(){

    }

    public FileDownloadCallback(@NonNull File file){
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @MainThread
    @Override
    public void onStart() {
    }

    @UiThread
    public abstract void onDownloaded(File file);

    @UiThread
    public abstract void onError(File file, Throwable throwable);

    /**
     * progress is a percentage from 0 to 100, posted after each gain of more than 3 points and at
     * completion; by default it is ignored.
     */
    @UiThread
    public void onProgress(int progress){
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode,String message) {

    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {

    }

    /**
     * 空实现，下载结果见{@link #onDownloaded(File)}和{@link #onError(File, Throwable)}
     */
    @UiThread
    @Override
    public void onResult(HttpResponse result) {
        //Nothing to do.
    }

}
