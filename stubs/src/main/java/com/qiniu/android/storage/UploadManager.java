// Small working replacement for Qiniu's upload SDK (Qiniu's storage can't be had here). The upload
// token names the host to send to: its third part is the URL-safe Base64 of a JSON policy whose
// "upHost" is the stand-in server. put() POSTs the bytes to its "upload" endpoint as a form with the
// token and the key, off the main thread, and reports progress and the answer to the handlers on
// the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * config is never read, so a recorder handed in through it has no effect on the upload.
     */
    public UploadManager(Configuration config) {
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(RequestBody.create(OCTET_STREAM, data), key, token, handler, options);
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(RequestBody.create(OCTET_STREAM, file), key, token, handler, options);
    }

    private void upload(final RequestBody body, final String key, final String token,
                        final UpCompletionHandler handler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String upHost = upHost(token);
                if (upHost == null) {
                    finish(handler, key, new ResponseInfo(ResponseInfo.InvalidToken, "invalid token"), null);
                    return;
                }
                // The signal is asked only once, before the request goes out; unlike the library,
                // a cancel made while the bytes are being sent is not noticed.
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    finish(handler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
                    return;
                }
                Request request = new Request.Builder().url(upHost + "upload")
                        .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("token", token)
                                .addFormDataPart("key", key)
                                .addFormDataPart("file", key, body)
                                .build())
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    String text = response.body() == null ? "" : response.body().string();
                    JSONObject json = text.isEmpty() ? null : new JSONObject(text);
                    String error = response.code() == 200 ? null
                            : json != null && json.has("error") ? json.getString("error") : "HTTP " + response.code();
                    if (error == null && options != null && options.progressHandler != null) {
                        // Progress is reported once, as 1.0 after a 200 answer, and never for a
                        // failed upload, unlike the library, which reports rising percentages
                        // while it sends.
                        progress(options.progressHandler, key);
                    }
                    finish(handler, key, new ResponseInfo(response.code(), error), json);
                } catch (IOException | org.json.JSONException e) {
                    finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, e.toString()), null);
                }
            }
        }, "qiniu-upload").start();
    }

    /**
     * The policy's "upHost", ending in "/", or null when the token is not one of the server's.
     */
    private static String upHost(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] policy = Base64.decode(parts[2], Base64.URL_SAFE | Base64.NO_WRAP);
            String host = new JSONObject(new String(policy, StandardCharsets.UTF_8)).optString("upHost", "");
            return host.isEmpty() ? null : host.endsWith("/") ? host : host + "/";
        } catch (IllegalArgumentException | org.json.JSONException e) {
            return null;
        }
    }

    private void progress(final UpProgressHandler progressHandler, final String key) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressHandler.progress(key, 1.0);
            }
        });
    }

    private void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                        final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }
}
