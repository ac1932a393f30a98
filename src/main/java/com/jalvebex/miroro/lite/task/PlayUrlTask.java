/*
 * Caches play-address lists per room so that repeat requests within the list's shortest effective
 * time skip the network. getPlayUrl serves a valid cached list directly; otherwise it calls
 * MiroroApi.getPlayUrl and stores a non-empty reply together with its fetch time. entryRemoved
 * keeps the LruCache and the cacheTimes map in step, and an entry without a time is treated as
 * expired.
 */
package com.jalvebex.miroro.lite.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.ServerClock;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.PlayUrlVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.onething.xylive.XYLiveSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PlayUrl的缓存策略
 */
public class PlayUrlTask {

    private static PlayUrlTask instance = new PlayUrlTask();

    // 缓存的是每个直播间的播放地址信息, cacheTimes存的是请求时间
    private LruCache<String, List<PlayUrlVo>> cache;
    private Map<String, Long> cacheTimes = new HashMap<>();

    public static PlayUrlTask getInstance() {
        return instance;
    }

    private PlayUrlTask() {
        XYLiveSDK.a();

        // Capacity 100 counts entries, since sizeOf is not overridden.
        cache = new LruCache<String, List<PlayUrlVo>>(100) {
            // 条目被淘汰或删除时, 同时清除其缓存时间
            @Override
            protected void entryRemoved(boolean evicted, String key, List<PlayUrlVo> oldValue, List<PlayUrlVo> newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // evicted covers LRU eviction and evictAll, and a null newValue covers remove(); a
                // replacing put, as in the success path, keeps the time written just before it.
                if (evicted || newValue == null) {
                    cacheTimes.remove(key);
                }
            }
        };
    }

    public void getPlayUrl(String roomId, String protocals) {
        this.getPlayUrl(roomId, protocals, null);
    }

    public void getPlayUrl(final String roomId, String protocals, final PlayUrlCallback callback) {
        // This extra get counts as an access and refreshes the entry's recency.
        AppLogger.logValue("PlayUrlTask", "getPlayUrl getPlayUrl roomId = " + roomId + ", protocals = " + protocals + ", cache = " + cache.get(roomId));

        List<PlayUrlVo> cachedList = cache.get(roomId);
        if (null != cachedList && isCacheValid(roomId, cachedList)) {
            // 从缓存中获取，并直接回调
            notifySuccess(roomId, callback, cachedList);
            return;
        }

        MiroroApi.getPlayUrl(roomId, protocals, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                List<PlayUrlVo> list = JSON.parseArray(data, PlayUrlVo.class);
                if (!AppUtils.isEmpty(list)) {
                    cacheTimes.put(roomId, System.currentTimeMillis());
                    cache.put(roomId, list);

                    notifySuccess(roomId, callback, list);
                } else {
                    // An empty reply is reported as code -1 and leaves any existing cache entry
                    // untouched.
                    notifyError(roomId, callback, -1, "empty list");
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                ServerClock serverClock = ServerClock.getInstance();
                if (null != serverClock) {
                    // The reset happens only on the error path, before the caller hears about the
                    // failure.
                    serverClock.reset();
                }
                notifyError(roomId, callback, httpCode, message);
            }
        });
    }

    private boolean isCacheValid(@NonNull String roomId, List<PlayUrlVo> cachedList) {
        if (TextUtils.isEmpty(roomId) || AppUtils.isEmpty(cachedList)) {
            return false;
        }

        Long createTime = cacheTimes.get(roomId);
        if (createTime == null) {
            return false;
        }

        // Age is truncated to whole seconds and compared with the smallest effective time in the
        // list. Fetched 90 s ago with times 120 and 60 gives 90 > 60, so it refetches; at 60.9 s
        // the age is 60 and the list is still valid.
        long seconds = (System.currentTimeMillis() - createTime) / 1000L;
        // Integer.MAX_VALUE is the ceiling if no element reports a lower time.
        long caculatedLifeTime = Integer.MAX_VALUE;
        for (PlayUrlVo vo : cachedList) {
            long lifetime = vo.getEffectiveTime();
            if (lifetime < caculatedLifeTime) {
                caculatedLifeTime = lifetime;
            }
        }

        return seconds <= caculatedLifeTime;
    }

    private void notifySuccess(String roomId, PlayUrlCallback callback, List<PlayUrlVo> list) {
        if (callback != null) {
            callback.onSuccess(roomId, list);
        }
    }

    private void notifyError(String roomId, PlayUrlCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onError(roomId, code, msg);
        }
    }

    public void clearCache() {
        // evictAll reports each entry as evicted, so cacheTimes is emptied too.
        cache.evictAll();
    }

    /**
     * 回调方法
     */
    public interface PlayUrlCallback {
        void onSuccess(String roomId, List<PlayUrlVo> list);

        void onError(String roomId, int code, String msg);
    }
}
