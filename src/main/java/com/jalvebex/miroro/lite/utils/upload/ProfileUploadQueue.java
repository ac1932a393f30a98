/*
 * Singleton that pairs upload tasks with upload tokens from the server. enqueue uploads at once
 * when a cached, unexpired token exists for the task's id; otherwise it queues the task, fetches a
 * server timestamp, and then fetches a token. When a token arrives, uploadWithToken removes the
 * matching queued task, caches the token with the current time, starts the upload, and then takes
 * the next queued task and passes it through enqueue again. Tokens are cached per task id and
 * evicted oldest first once they exceed the expiry age.
 */
package com.jalvebex.miroro.lite.utils.upload;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.HttpResponse;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.http.callback.KSHttpCallback;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 资料上传队列
 */

public class ProfileUploadQueue {

    private static ProfileUploadQueue instance = new ProfileUploadQueue();
    /**
     * 七牛上传器
     */
    private UploadManager uploader;

    private LinkedBlockingQueue<ProfileUploadTask> pendingQueue;

    /**
     * 上传 token 的缓存有效期
     */
    private final long expireMillis = 3500 * 1000L;

    /**
     * Outer key is the task id; the inner array maps the time each token was stored, in millis, to
     * the token.
     */
    private SparseArray<LongSparseArray<String>> tokenCache;

    private String logTag = " profile ";

    private ProfileUploadQueue() {
        Configuration.Builder builder = new Configuration.Builder();
        try {
            if (!AppUtils.isBlank(AppUtils.getCacheDir())) {
                // A file recorder in the cache dir is passed to the uploader's configuration; if
                // this throws, the stack trace is printed and the uploader is built without a
                // recorder.
                builder.recorder(new com.qiniu.android.storage.persistent.FileRecorder(AppUtils.getCacheDir()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploader = new UploadManager(builder.build());
        //uploader为全局单例，无需每次调用都自己创建一个
        pendingQueue = new LinkedBlockingQueue<>();
        tokenCache = new SparseArray<>();
    }

    public static ProfileUploadQueue getInstance() {
        return instance;
    }

    public boolean enqueue(final ProfileUploadTask task) {
        if (task == null) {
            return false;
        }

        String token = getCachedToken(task.getTaskId());
        if (token != null) {
            task.upload(uploader, token);
            return true;
        }

        // Each queued task starts its own timestamp and token request, so two tasks with the same
        // id cause two token fetches.
        boolean offered = pendingQueue.offer(task);
        if (offered) {
            MiroroApi.getTimestamp(new KSHttpCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(HttpResponse response) {
                    String timestamp = response.data;
                    // With a blank timestamp the chain stops after logging, and the task stays in
                    // pendingQueue until a token for its id is handled later.
                    if (AppUtils.isBlank(timestamp)) {
                        AppLogger.debugLog("pro \u65f6\u95f4\u6233\u83b7\u53d6\u5931\u8d25");
                        return;
                    }
                    String taskId = String.valueOf(task.getTaskId());
                    fetchUploadToken(taskId, timestamp);
                }
            });
        }

        return offered;
    }

    private void fetchUploadToken(final String taskId, final String timestamp) {
        AppLogger.debugLog(logTag + " 更新token" + taskId + " " + timestamp);
        try {
            MiroroApi.getUploadToken(taskId, timestamp, new DefaultKSHttpCallback() {
                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {

                }

                @Override
                public void onResultWithData(String responseBodyString, String message, String token) {
                    AppLogger.debugLog(logTag + " 更新qiniu token");
                    if (!AppUtils.isBlank(token)) {
                        // The id travels as a string for the request and is parsed back here to
                        // match queued tasks.
                        uploadWithToken(Integer.parseInt(taskId), token);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logThrowable(logTag, "get7NiuUpToken", e);
        }
    }

    /**
     * The token goes to the queued task with the given id. If none is queued it is dropped
     * without caching it.
     */
    private void uploadWithToken(int taskId, String token) {
        ProfileUploadTask task = null;
        // The first queued task with this id is removed and used; the loop breaks right away, so
        // later tasks with the same id stay queued.
        for (ProfileUploadTask pending : pendingQueue) {
            if (pending.getTaskId() == taskId && pendingQueue.remove(pending)) {
                task = pending;
                break;
            }
        }
        if (task == null) {
            return;
        }

        LongSparseArray<String> tokenTimeStampArray = tokenCache.get(task.getTaskId());
        if (tokenTimeStampArray == null) {
            tokenTimeStampArray = new LongSparseArray<>();
            tokenCache.put(task.getTaskId(), tokenTimeStampArray);
        }

        // append keys by store time, so index 0 of each array holds the oldest token.
        tokenTimeStampArray.append(System.currentTimeMillis(), token);

        task.upload(uploader, token);

        // After one token is handled, the next queued task is taken out and passed through enqueue
        // again, which re-queues it and starts a fresh token fetch unless a cached token covers
        // it.
        task = pendingQueue.poll();
        if (task != null) {
            enqueue(task);
        }
    }

    private String getCachedToken(int taskId) {
        LongSparseArray<String> tokenTimeStampArray = tokenCache.get(taskId);

        if (tokenTimeStampArray == null || tokenTimeStampArray.size() == 0) {
            return null;
        }

        // Only the oldest entry is checked. If it is expired, it is removed and the method
        // recurses: tokens stored at 0 s and 3000 s, read at 3600 s, drop the first (3600 > 3500)
        // and return the second, which is 600 s old. An empty array ends the recursion with null.
        long timeStamp = tokenTimeStampArray.keyAt(0);

        if (System.currentTimeMillis() - timeStamp > expireMillis) {
            tokenTimeStampArray.remove(timeStamp);
            return getCachedToken(taskId);
        }

        return tokenTimeStampArray.get(timeStamp);
    }
}
