/*
 * Sends a periodic heartbeat for one session and acts as its own HTTP callback. start registers a
 * 60-second timer with TimerTaskManager, and each tick calls MiroroApi.sendHeartbeat. A failed
 * reply triggers at most one immediate resend per tick.
 */
package com.jalvebex.miroro.lite.task;

import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.utils.AppLogger;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 心跳请求任务
 */
public class HeartBeatTask extends DefaultKSHttpCallback implements IntervalListener
{
    private static HeartBeatTask instance = new HeartBeatTask();
    private String sessionId;
    private boolean canRetry = true;

    private HeartBeatTask()
    {
    }

    public static HeartBeatTask getInstance()
    {
        return instance;
    }

    public void start(String sessionZ)
    {
        stop();
        sessionId = sessionZ;
        // stop() passes the same 60, 60 and SECONDS to unregister, and the two calls are kept
        // identical.
        TimerTaskManager.getInstance().registerListener(60, 60, TimeUnit.SECONDS, this);
    }

    public void stop()
    {
        sessionId = null;
        TimerTaskManager.getInstance().unregisterListener(60, 60, TimeUnit.SECONDS, this);
    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data)
    {
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message)
    {
        AppLogger.logTagged("TimerHeartBeatTask", "心跳失败:" + responseBodyString);
        // Nothing is resent after stop() has cleared the session. Only one retry happens per tick:
        // canRetry is cleared before resending, so a second failure is only logged.
        if (TextUtils.isEmpty(sessionId) || !canRetry)
        {
            return;
        }
        canRetry = false;
        MiroroApi.sendHeartbeat(sessionId, this);
    }

    @Override
    public void onStart2(long initialDelay, TimeUnit unit)
    {

    }

    @Override
    public void onStop(long initialDelay, TimeUnit unit)
    {

    }

    @Override
    public void onTick(long recurring, TimeUnit unit, Long count)
    {
        if (TextUtils.isEmpty(sessionId))
        {
            return;
        }
        // Each tick re-arms the single retry for its own heartbeat.
        canRetry = true;
        MiroroApi.sendHeartbeat(sessionId, this);
    }
}
