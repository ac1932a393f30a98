/*
 * Streams a successful download into a temporary file beside the target, then renames it onto the
 * target. Progress, completion and failure go to a FileDownloadCallback listener on the main
 * thread. It reuses the parent's result, request and listener fields but replaces onResponse
 * entirely, so no JSON parsing or 602 retry happens here. The completion and failure notifications
 * clear those fields after calling the listener; progress notifications leave them in place. A
 * listener that is not a FileDownloadCallback only causes the response to be closed, with no
 * notification.
 */
package com.jalvebex.miroro.lite.http.callback;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.jalvebex.miroro.lite.api.net.HttpResponse;
import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.utils.IoUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文件下载结果回调
 */
public class DefaultHttpDownloadCallback extends DefaultHttpCallback {

    /**
     * The suffix is appended to the target's name; for example, target dir/app.apk is written as
     * dir/app.apk.tmp until the rename.
     */
    private final String tempSuffix = ".tmp";//临时后缀名

    public DefaultHttpDownloadCallback(HttpResponse result, QosReportParams request, FileDownloadCallback listener) {
        super(result, request, listener);
    }



    @SuppressLint("CheckResult")
    @Override
    public void onFailure(Call call, IOException e) {
        // The parent fills result with the exception and posts onResult, which
        // FileDownloadCallback leaves empty; notifyFailure then posts onError.
        super.onFailure(call, e);
        notifyFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        HttpResponse result = getResult();
        if (null!=result){
            // These are the same header fields the parent records, but code stays -1 because the
            // body is never parsed here.
            result.responseTime = SystemClock.uptimeMillis();
            result.code = -1;
            result.defaultCode = response.code();
            result.hostIp = response.header("miroro_host_ip");
        }
        KSHttpCallback listener = getListener();
        // A null listener also fails this check, so the response is closed without any
        // notification.
        if (!(listener instanceof FileDownloadCallback)){
            IoUtils.closeQuietly(response);
            return;
        }
        File targetFile = ((FileDownloadCallback) listener).getFile();
        // With no target file the download counts as done: onDownloaded is posted with a null file
        // and nothing is written.
        if (null==targetFile){
            IoUtils.closeQuietly(response);
            notifyDownloaded();
            return;
        }
        if (null==result){
            //Nothing to do.
            IoUtils.closeQuietly(response);
            return;
        }
        if (null!=response.body()){
            result.duration = response.body().contentLength();
            // The stream stored here is the one read below and closed in the finally block.
            result.stream = response.body().byteStream();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            File parent = targetFile.getParentFile();
            // If mkdirs fails, the method reports the error and returns; the finally block still
            // closes the response.
            if (!parent.exists()){
                if (!parent.mkdirs()){
                    notifyFailure(new IOException("parent directory create failed"));
                    return;
                }
            }
            //下载文件
            File tempFile = new File(parent, targetFile.getName()+tempSuffix);
            // The status is checked only after the parent directory has been created, so a non-200
            // reply can still leave new directories behind.
            if (result.defaultCode != HttpURLConnection.HTTP_OK) {//200
                notifyFailure(new IOException("download file, but responce code:"+response.code()));
                return;
            }
            //文件总大小
            long total = result.duration;
            // now holds the last percentage reported.
            int now = 0;
            long sum = 0;
            int len;
            byte[] buf = new byte[30 * 1024];
            is = result.stream;
            os = new FileOutputStream(tempFile);
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                sum += len;
                // For example, with total 1,000,000 and full 30 KiB reads, the first read gives 3%
                // (3-0 is not over 3), so nothing is reported. The second gives 6% and reports 6;
                // the next report comes at 10% or more, and the final read reports 100.
                if (sum == total // 下载完成
                        || sum * 100 / total - now > 3) { // 超过3%
                    now = (int) (100 * sum / total);
                    notifyProgress(now);
                }
            }
            // The data is flushed before the rename. A failed rename is reported as an error and
            // leaves the .tmp file in place.
            os.flush();
            if (tempFile.renameTo(targetFile)){
                notifyDownloaded();
            }else {
                notifyFailure(new IOException("downloa file,rename backup failed"));
            }

        }catch (Throwable e) {
            // Read, write and rename exceptions all reach the listener through onError.
            notifyFailure(e);
        }finally {
            // The streams and the response are closed on every path, including the early returns
            // above.
            IoUtils.closeQuietly(is,os, response);
        }
    }


    /**
     * 结果已下载并保存
     */
    @SuppressLint("CheckResult")
    private void notifyDownloaded() {
        // The emitted string is only a trigger. The listener is read at delivery time, and all
        // shared fields are cleared after onDownloaded.
        Flowable.just("DefaultHttpDownloadCallback")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    KSHttpCallback callback = getListener();
                    if (callback instanceof FileDownloadCallback) {
                        ((FileDownloadCallback) callback).onDownloaded(((FileDownloadCallback) callback).getFile());
                    }
                    DefaultHttpDownloadCallback.this.result = null;
                    DefaultHttpDownloadCallback.this.request = null;
                    DefaultHttpDownloadCallback.this.listener = null;
                });
    }

    @SuppressLint("CheckResult")
    private void notifyFailure(Throwable e) {
        // 提前取出，避免先执行的通知已清空listener
        KSHttpCallback callback = getListener();
        // The shared fields are cleared after onError, just as in notifyDownloaded.
        Flowable.just(e)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (callback instanceof FileDownloadCallback) {
                        ((FileDownloadCallback) callback).onError(((FileDownloadCallback) callback).getFile(), e);
                    }
                    DefaultHttpDownloadCallback.this.result = null;
                    DefaultHttpDownloadCallback.this.request = null;
                    DefaultHttpDownloadCallback.this.listener = null;
                });
    }

    @SuppressLint("CheckResult")
    private void notifyProgress(int progress) {
        // The listener is read at delivery time, so a progress update delivered after a completion
        // or failure notification has cleared it is dropped.
        Flowable.just(progress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    KSHttpCallback callback = getListener();
                    if (callback instanceof FileDownloadCallback) {
                        ((FileDownloadCallback) callback).onProgress(integer);
                    }
                });
    }

}
