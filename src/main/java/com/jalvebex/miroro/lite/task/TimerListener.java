package com.jalvebex.miroro.lite.task;

/**
 * 计时所需的各种回调方法, 在主线程回调.
 * 每隔一个计时单位回调onTick方法; 如果回调onComplete, 则说明已经计时结束, 时间到
 * 如果回调onCancel, 则说明计时被取消
 */
public interface TimerListener {
    void onStart();

    /**
     * In startTimer, remainTime counts down from count to 1.
     */
    void onTick(long remainTime);

    void onComplete();

    void onCancel();
}
