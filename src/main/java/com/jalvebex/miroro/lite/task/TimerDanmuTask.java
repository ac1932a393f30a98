/*
 * Polls chat messages for one room every second through the shared TimerTaskManager. start
 * replaces any previous room and callback, then registers for 1-second ticks. Each tick sends at
 * most one request, passing the breakpoint from the last reply so the server continues from there.
 * The task itself is the HTTP callback, and it forwards parsed danmu and raw results to the
 * caller's listener.
 */
package com.jalvebex.miroro.lite.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.timer.listener.DanmuListener;
import com.jalvebex.miroro.lite.utils.AppLogger;

import java.util.concurrent.TimeUnit;

/**
 * 弹幕的定时请求
 */
public class TimerDanmuTask extends DanmuListener implements IntervalListener {

    private static final TimerDanmuTask instance = new TimerDanmuTask();
    private DanmuListener callback;

    private boolean requesting = false;
    private String breakpoint = null;
    private String roomId2;
    // The room of the request in flight; a reply for a room that is no longer polled is dropped.
    private String requestRoomId;

    public static TimerDanmuTask getInstance() {
        return instance;
    }

    private TimerDanmuTask() {
    }

    public void start(String roomId, DanmuListener callback) {
        // Clears old state first; on the first start, unregistering finds no list and returns
        // quietly.
        stop();

        this.roomId2 = roomId;
        this.callback = callback;

        TimerTaskManager.getInstance().registerListener(1, TimeUnit.SECONDS, this);
    }

    public void stop() {
        this.roomId2 = null;
        this.breakpoint = null;
        this.callback = null;

        TimerTaskManager.getInstance().unregisterListener(1, TimeUnit.SECONDS, this);
    }

    @Override
    public void onTick(long periodInMills, TimeUnit unit, Long elapseTime) {
        // Ticks while a request is outstanding are skipped, keeping a single request in flight.
        if (!requesting && !TextUtils.isEmpty(roomId2)) {
            requesting = true;
            requestRoomId = roomId2;
            MiroroApi.getChatMessages(roomId2, breakpoint, this);
        }
    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        // Cleared before the room check so polling resumes even when this reply is dropped. If
        // room A is polled and start("B") is called while A's request is out, A's reply is ignored
        // and the next tick requests B with a null breakpoint.
        requesting = false;
        if (!TextUtils.equals(requestRoomId, roomId2)) {
            return;
        }
        try {
            DanmuFullVo danmuFullVo = JSON.parseObject(data, DanmuFullVo.class);
            // A parse failure skips this and is only logged, so the next tick repeats the same
            // breakpoint.
            breakpoint = danmuFullVo.breakpoint;

            // The callback gets onDanmu with the parsed object first, then onResultWithData with
            // the raw text.
            onDanmu(danmuFullVo);

            if (callback != null) {
                callback.onResultWithData(responseBodyString, message, data);
            }
        } catch (Exception e) {
            AppLogger.logThrowable("TimerDanmuTask", "parseObject " + responseBodyString, e);
        }
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {
        requesting = false;
        if (!TextUtils.equals(requestRoomId, roomId2)) {
            return;
        }

        if (callback != null) {
            callback.onResultWithCode(responseBodyString, httpCode, message);
        }
    }

    @Override
    public void onDanmu(DanmuFullVo danmuFullVo) {
        if (callback != null) {
            callback.onDanmu(danmuFullVo);
        }
    }

    @Override
    public void onStart2(long periodInMills, TimeUnit unit) {
    }

    @Override
    public void onStop(long periodInMills, TimeUnit unit) {
    }
}
