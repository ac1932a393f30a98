/*
 * Holds upload payloads (byte arrays and files keyed by upload key) and acts as its own completion
 * handler, progress handler and cancellation signal. upload starts one put per usable key and
 * records it in pendingKeys. complete sends successes to markDone, which moves the key to doneKeys
 * and fires onFinished once no keys remain pending; non-cancelled errors go to onFailure. The
 * listener receives every progress, success, failure and finish event, along with the live key
 * lists.
 */
package com.jalvebex.miroro.lite.utils.upload;

import android.support.v4.util.ArrayMap;

import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 资料上传任务
 */

public final class ProfileUploadTask implements UpCompletionHandler, UpProgressHandler, UpCancellationSignal {
    /**
     * Options passed to every put. By default they are built with this task as both the progress
     * handler and the cancellation signal, so progress and isCancelled are called back here.
     */
    private UploadOptions uploadManager;

    /**
     * volatile because the uploader reads isCancelled, possibly from a thread other than the one
     * that calls upload.
     */
    private volatile boolean cancelled = false;

    /**
     * Keys whose put has started but has not succeeded; doneKeys holds keys confirmed by a
     * successful completion.
     */
    private LinkedList<String> pendingKeys;
    private LinkedList<String> doneKeys;

    private int taskId;
    /**
     * When true, a failure drops both payload maps, and each successful key is removed from them.
     */
    private boolean clearAfterUpload = true;

    /**
     * 图片数据
     */
    private ArrayMap<String, byte[]> dataMap;

    private ArrayMap<String, File> fileMap;
    private TaskListener listener;

    private ProfileUploadTask(Builder builder) {
        this.taskId = builder.taskId;
        this.dataMap = builder.dataMap;
        this.fileMap = builder.fileMap;
        this.uploadManager = builder.uploadManager;
        if (this.uploadManager == null) {
            this.uploadManager = new UploadOptions(null, null, false, this, this);
        }
        this.clearAfterUpload = builder.clearAfterUpload;

        this.listener = builder.listener;

        pendingKeys = new LinkedList<>();
        doneKeys = new LinkedList<>();
    }

    public void upload(UploadManager uploader, String token) {
        AppLogger.debugLog("profile 上传开始");
        // Resetting the flag lets the same task be uploaded again.
        cancelled = false;

        // 没有上传器时直接按失败处理
        if (uploader == null) {
            // A missing uploader is reported as a failure with an empty key, code 1 and an empty
            // message.
            onFailure("", 1, "");
            return;
        }

        // With nothing to upload, onFinished fires at once with the current key lists and no
        // request is made.
        if (isEmptyData()) {
            if (listener != null) {
                listener.onFinished(this, pendingKeys, doneKeys);
            }
            return;
        }

        if (dataMap != null) {
            AppLogger.debugLog("profile 上传开始 数据拼接");
            for (String key : dataMap.keySet()) {

                byte[] data = dataMap.get(key);
                if (data == null || data.length == 0) {
                    continue;
                }

                // A key that is already pending ends the whole call, so any later byte entries and
                // all file entries are not started.
                if (!pendingKeys.contains(key)) {
                    pendingKeys.add(key);
                    uploader.put(data, key, token, this, uploadManager);
                } else {
                    return;
                }
            }
        }

        if (fileMap != null && !fileMap.isEmpty()) {

            for (String key : fileMap.keySet()) {

                File file = fileMap.get(key);
                if (file == null || !file.exists()) {
                    continue;
                }

                // Files of Integer.MAX_VALUE bytes or more are skipped without any callback.
                if (file.length() >= Integer.MAX_VALUE) {
                    continue;
                }

                if (!pendingKeys.contains(key)) {
                    pendingKeys.add(key);
                    AppLogger.debugLog("profile 上传格式" + file.getAbsolutePath());
                    AppLogger.debugLog("profile 上传格式" + key);
                    uploader.put(file, key, token, this, uploadManager);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void progress(String s, double v) {
        AppLogger.debugLog("profile QiNiuUploadTask", "percent = " + v);
        if (listener != null) {
            listener.onProgress(this, s, v);
        }
    }

    @Override
    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
        AppLogger.debugLog("profile QiNiuUploadTask" + "complete key = " + key + "info = " + info + ", response = " + response);

        // A cancelled response calls neither onComplete nor onFailure, so its key stays pending.
        if (info.isOK()) {

            if (listener != null) {
                listener.onComplete(this, key, info, response);
            }
            markDone(key);
        } else if (!info.isCancelled()) {
            onFailure(key, info.statusCode, info.error);
        }
    }

    /**
     * With clearAfterUpload set, the payloads are dropped before the listener is notified, so a
     * retry of upload then finds no data and finishes at once.
     */
    public void onFailure(String key, int code, String msg) {
        if (clearAfterUpload) {
            dataMap = null;
            fileMap = null;
        }

        if (listener != null) {
            listener.onFailure(this, key, code, msg, pendingKeys, doneKeys);
        }
    }

    public void markDone(String key) {
        if (AppUtils.isBlank(key)) {
            return;
        }

        // Only a key that was pending moves to doneKeys; the empty check below still runs for any
        // non-blank key, so onFinished can fire again for a repeated or unknown key.
        if (pendingKeys.remove(key)) {
            doneKeys.add(key);
            if (clearAfterUpload) {
                if (dataMap != null) {
                    dataMap.remove(key);
                }

                if (fileMap != null) {
                    fileMap.remove(key);
                }
            }

        }

        if (pendingKeys.isEmpty()) {
            if (listener != null) {
                listener.onFinished(ProfileUploadTask.this, pendingKeys, doneKeys);
            }
        }
    }

    public boolean isEmptyData() {
        boolean dataEmpty = dataMap == null || dataMap.size() == 0;
        boolean fileEmpty = fileMap == null || fileMap.size() == 0;

        return dataEmpty && fileEmpty;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * 上传任务构建器
     */
    public static class Builder {
        /**
         * 上传结束后是否清理数据
         */
        private boolean clearAfterUpload = true;

        private int taskId;

        /**
         * 图片数据
         */
        private ArrayMap<String, byte[]> dataMap;

        private ArrayMap<String, File> fileMap;

        private TaskListener listener;

        private UploadOptions uploadManager;

        /**
         * The id is what ProfileUploadQueue uses to match tokens and cache them.
         */
        public Builder(int taskId) {
            this.taskId = taskId;
        }

        public Builder() {
            // Delegates with id 2.
            this(2);
        }

        public Builder addFile(String key, File file) {
            // Missing files are ignored, and for a repeated key the first file added is kept.
            if (file == null || !file.exists()) {
                return this;
            }

            if (fileMap == null) {
                fileMap = new ArrayMap<>();
            }

            if (fileMap.containsKey(key)) {
                return this;
            }

            fileMap.put(key, file);
            return this;
        }

        public Builder addFilePath(String key, String file) {
            // Blank paths are ignored; other paths go through addFile, where files that do not
            // exist are dropped.
            if (AppUtils.isBlank(file)) {
                return this;
            }

            return addFile(key, new File(file));
        }

        public Builder setListener(TaskListener listener) {
            this.listener = listener;
            return this;
        }

        public ProfileUploadTask build() {
            return new ProfileUploadTask(this);
        }
    }

    public interface TaskListener {
        /**
         * 上传失败回调
         *
         * @param task        task
         * @param name        上传失败的 key，上传器缺失时为空字符串
         * @param httpCode    失败时的状态码
         * @param errMsg      错误消息
         * @param pendingKeys 正在上传的
         * @param doneKeys    已经上传完成的
         */
        void onFailure(ProfileUploadTask task, String name, int httpCode, String errMsg, LinkedList<String> pendingKeys, LinkedList<String> doneKeys);

        /**
         * 单个 key 上传成功
         *
         * @param task     task
         * @param key      key
         * @param info     上传结果
         * @param response response
         */
        void onComplete(ProfileUploadTask task, String key, com.qiniu.android.http.ResponseInfo info, JSONObject response);

        /**
         * 上传进度回调
         *
         * @param task    task
         * @param key     key
         * @param percent percent
         */
        void onProgress(ProfileUploadTask task, String key, double percent);

        /**
         * 所有上传完成
         *
         * @param task     task
         * @param keys     正在上传的
         * @param doneKeys 已经上传完成的
         */
        void onFinished(ProfileUploadTask task, LinkedList<String> keys, LinkedList<String> doneKeys);
    }

}
