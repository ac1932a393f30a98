package com.jalvebex.miroro.lite.task;

import java.util.concurrent.TimeUnit;

/**
 * 计时所需的各种回调方法, 在主线程回调.
 * 当任务启动, 回调onStart2方法
 * 每隔一段时间回调onTick方法; 当任务停止, 回调onStop方法
 */
public interface IntervalListener {
    void onStart2(long interval, TimeUnit unit);

    /**
     * elapseTime is a tick counter starting at 0, not a duration.
     */
    void onTick(long interval, TimeUnit unit, Long elapseTime);

    void onStop(long interval, TimeUnit unit);
}
