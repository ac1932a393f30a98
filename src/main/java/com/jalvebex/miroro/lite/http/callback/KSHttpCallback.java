package com.jalvebex.miroro.lite.http.callback;

import com.jalvebex.miroro.lite.api.net.HttpResponse;

/**
 * 网络请求相关的回调
 */
public interface KSHttpCallback {


    /**
     * 开始
     */
    void onStart();

    /**
     * 发放结果
     * @param result    result
     */
    void onResult(HttpResponse result);

}
