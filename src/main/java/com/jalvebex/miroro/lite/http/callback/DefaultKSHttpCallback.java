/*
 * Turns the HttpResponse delivered to onResult into one of two abstract outcomes. onResultWithData
 * runs when the HTTP status is 200 and the business code is 0. onResultWithCode runs otherwise,
 * with the business code or, for a non-200 status, the HTTP status. Both receive the raw body. For
 * JSON bodies the "message" field, and on success the "data" field, are extracted as strings. A
 * 401 business code also opens the login screen. Logging stays off unless a subclass overrides
 * isLogEnabled.
 */
package com.jalvebex.miroro.lite.http.callback;

import android.support.annotation.UiThread;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.api.net.HttpResponse;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.view.mine.LoginManager;

import java.net.HttpURLConnection;

/**
 * 默认的{@link KSHttpCallback}
 */
public abstract class DefaultKSHttpCallback implements KSHttpCallback {

    private static final String TAG = "DefaultKSHttpCallback";

    /**是否子类有log输出**/
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    public void onStart() {
        if (isLogEnabled()) {
            AppLogger.logValue(TAG,"DefaultKSHttpCallback start");
        }
    }

    @UiThread
    @Override
    public void onResult(HttpResponse result) {
        if (isLogEnabled()) {
            // The raw body is logged twice: as an error entry and as formatted JSON.
            AppLogger.logError(TAG, result.data);
            AppLogger.logJson(TAG, result.data);
        }
        String message = result.data;
        if (result.defaultCode == HttpURLConnection.HTTP_OK) {
            if (result.code == 0) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSONObject.parseObject(message);
                } catch (Exception e) {
                    // This warning is logged even when isLogEnabled is false; the success callback
                    // then receives the raw body with null message and data.
                    AppLogger.logWarning(TAG, "response data is not json 1, rawData : "+message);
                }
                if (jsonObject != null) {
                    onResultWithData(message, jsonObject.getString("message"), jsonObject.getString("data"));
                }else {
                    onResultWithData(message,null,null);
                }
            } else {
                if (result.code == 401) {
                    // After showing login, a 401 still goes on to onResultWithCode.
                    LoginManager.getInstance().showLogin();
                }
                try {
                    JSONObject jsonObject = JSONObject.parseObject(message);
                    if (null!=jsonObject) {
                        String msg = jsonObject.getString("message");
                        onResultWithCode(message, result.code, msg);
                    }else {
                        onResultWithCode(message, result.code,null);
                    }
                } catch (Exception e) {
                    if (isLogEnabled()) {
                        AppLogger.logWarning(TAG,"response data is not json 2");
                    }
                    onResultWithCode(message, result.code,null);
                }
            }
        } else {
            if (isLogEnabled()) {
                AppLogger.logThrowableFormat(TAG, result.exception,"网络请求错误 : " + result);
            }
            // Here httpCode is the HTTP status and message is the raw data. After a transport
            // failure, for example, that is 403 with the exception's message.
            onResultWithCode(message, result.defaultCode,result.data);
        }
    }

    /**
     * 请求失败或返回码非0
     * @param responseBodyString ResponseBody
     * @param httpCode  HTTP状态码，或返回的code
     * @param message  message
     */
    public abstract void onResultWithCode(String responseBodyString, int httpCode, String message);

    /**
     * okHttp回调结果
     * @param responseBodyString ResponseBody
     * @param message  message
     * @param data  data
     */
    public abstract void onResultWithData(String responseBodyString, String message, String data);

}
