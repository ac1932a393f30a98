/*
 * Adapts an OkHttp callback to a KSHttpCallback listener. Each outcome is written into the shared
 * HttpResponse, then posted to the main thread, where the listener's onResult runs and the result,
 * request and listener fields are all cleared. A transport failure fills the result with code -1
 * and the exception. A reply goes through handleResponse, which records timing, HTTP status and a
 * host-IP header, reads the body on 200, and for JSON requests copies the body's "code" field into
 * result.code. A business code of 602 resets the ServerClock and re-enqueues the same call once
 * without notifying anyone.
 */
package com.jalvebex.miroro.lite.http.callback;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.api.net.HttpClient;
import com.jalvebex.miroro.lite.api.net.HttpResponse;
import com.jalvebex.miroro.lite.api.net.ServerClock;
import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.KvPreferences;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 默认的网络请求回调
 */
public class DefaultHttpCallback implements Callback {


    protected HttpResponse result; //请求结果
    protected QosReportParams request;//请求参数
    protected KSHttpCallback listener;
    /**
     * Starts true and is cleared after the single 602 retry, so a second 602 on the retried call
     * falls through and is reported to the listener.
     */
    private boolean retryAllowed = true;//校验一次


    public DefaultHttpCallback(){

    }

    /**
     * The result object is filled in place by the callbacks, and the listener later receives this
     * same instance.
     */
    public DefaultHttpCallback(HttpResponse result, QosReportParams request, KSHttpCallback listener){
        this.result = result;
        this.request = request;
        this.listener = listener;
    }



    @Override
    public void onFailure(Call call, final IOException e) {
        HttpResponse result = getResult();
        if (null!=result){
            // Status 403 with business code -1 makes consumers that check defaultCode == 200 treat
            // a transport failure as an error; the exception message becomes data.
            result.defaultCode = HttpURLConnection.HTTP_FORBIDDEN;
            result.code = -1;
            // uptimeMillis is time since boot, not wall-clock time.
            result.responseTime = SystemClock.uptimeMillis();
            result.exception = e;
            result.data = e.getMessage();
        }
        notifyListener(result);
    }

    @Override
    public void onResponse(Call call, Response response){
        // A false return means the call was re-enqueued for its retry, so the listener must not be
        // notified yet.
        if (handleResponse(call,response))
            notifyListener(result);
    }

    /**
     * 处理网络结果
     * @param call  call
     * @param response  response
     * @return 是否通知上游
     */
    protected boolean handleResponse(Call call, Response response){
        HttpResponse result = getResult();
        if (null!=result){
            result.responseTime = SystemClock.uptimeMillis();
            // code starts at -1. Only a 200 reply with a non-empty body sets it to 0 or to the
            // parsed server code; any other status leaves it at -1.
            result.code = -1;
            result.defaultCode = response.code();
            result.hostIp = response.header("miroro_host_ip");
            if (response.code() == HttpURLConnection.HTTP_OK){
                ResponseBody body = response.body();
                if (null!=body){
                    try {
                        result.data = body.string();
                        // contentLength is the body's byte length, or -1 when the server did not
                        // declare one.
                        result.duration = body.contentLength();
                    } catch (Exception e) {
                        AppLogger.logThrowable("DefaultHttpCallback","body.string()",e);
                    }
                }
                if (!TextUtils.isEmpty(result.data)){
                    QosReportParams request = getRequest();
                    // Only a request whose respType is exactly "JSON" is parsed. Any other type,
                    // or a null request, counts a non-empty body as success (code 0).
                    if (null != request && "JSON".equals(request.respType)){
                        try {
                            JSONObject parseObject = JSON.parseObject(result.data);
                            // A JSON body without a "code" key leaves code at -1 even though the
                            // HTTP status was 200.
                            if (null != parseObject && parseObject.containsKey("code")){
                                result.code = parseObject.getIntValue("code");
                                // For example, the body {"code":401} sets code 401 and removes the
                                // stored "token" preference before the listener sees it.
                                if (result.code==401) {
                                    KvPreferences.getDefault().remove2("token").commit2();
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logThrowable("DefaultHttpCallback","parseObject "+result.data,e);
                            // A body that fails to parse is reported as code -1, with the parse
                            // exception attached.
                            result.code = -1;
                            result.exception = e;
                        }
                    }else {
                        result.code = 0;//非json类型，认为是成功的
                    }
                }
                // The 602 check runs only inside the 200 branch, after the body's code has been
                // parsed.
                if (retryAllowed&&result.code==602) {
                    ServerClock sc = ServerClock.getInstance();
                    if (null!=sc) {
                        sc.reset();
                    }
                    //重置后重新请求一次，不通知上游
                    HttpClient.enqueue2(call, this);
                    retryAllowed = false;
                    return false;
                }
            }else {
                // For a non-200 status, data holds the HTTP reason phrase, and the body is closed
                // unread so its connection is released.
                result.data = response.message();
                ResponseBody errorBody = response.body();
                if (null!=errorBody){
                    errorBody.close();
                }
            }
        }
        return true;
    }

    @SuppressLint("CheckResult")
    private void notifyListener(HttpResponse result) {
        // The emitted value is only a trigger: the lambda reads this.result, which the callbacks
        // filled in place. Nulling all three fields afterwards makes one callback instance serve a
        // single request.
        Flowable.just(result)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    KSHttpCallback callback = getListener();
                    if (null!=callback) {
                        callback.onResult(DefaultHttpCallback.this.result);
                    }
                    DefaultHttpCallback.this.result = null;
                    DefaultHttpCallback.this.request = null;
                    DefaultHttpCallback.this.listener = null;
                });
    }

    /**
     * These protected getters let subclasses read the shared state; they return null once a
     * notification has cleared it.
     */
    protected HttpResponse getResult() {
        return result;
    }

    protected QosReportParams getRequest() {
        return request;
    }

    protected KSHttpCallback getListener() {
        return listener;
    }
}
