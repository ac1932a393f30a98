/*
 * Schedules Runnables through RxExecutor under string ids, keeping at most one live task per id in
 * a static map. Every post first cancels and removes any task already stored under that id, then
 * stores the new Disposable. Entries are removed only by cancel or by a later post with the same
 * id.
 */
package com.jalvebex.miroro.lite.utils.task;

import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * 管理延时任务的调度
 */

public class DelayedTaskManager {
    /**
     * Plain HashMap shared by all static methods, with no synchronization.
     */
    private static Map<String, Disposable> tasks = new HashMap<>();

    /**
     * 在主线程延时执行任务
     *
     * @param id         任务Id
     * @param delay      延时时间
     * @param timeUnit   时间单位
     * @param toExecuted 要执行的任务
     */
    public static void postOnMainDelayed(@NonNull String id, long
            delay, TimeUnit timeUnit, Runnable toExecuted) {
        postDelayed(id, EventThread.MAIN_THREAD, delay, timeUnit, toExecuted);
    }

    public static void postDelayed(@NonNull String id, EventThread thread, long
            delay, TimeUnit timeUnit, Runnable toExecuted) {
        cancel(id);
        // A new CompositeDisposable is made for each call; the Disposable returned by RxExecutor
        // is the handle that cancel later disposes.
        Disposable disposable = RxExecutor.postDelayed(new CompositeDisposable(), thread, delay, timeUnit, toExecuted);
        tasks.put(id, disposable);
    }

    /**
     * Runs without delay on the IO thread, with the same replace-by-id rule as postDelayed.
     */
    public static void postOnIo(@NonNull String id, Runnable toExecuted) {
        cancel(id);
        Disposable disposable = RxExecutor.post(new CompositeDisposable(), EventThread.IO, toExecuted);
        tasks.put(id, disposable);
    }

    /**
     * 取消一个任务的执行
     */
    public static void cancel(@NonNull String id) {
        // Removing before disposing clears the entry even when disposal is the last action; an
        // unknown id does nothing.
        Disposable disposable = tasks.remove(id);
        if (disposable != null) {
            disposable.dispose();
        }
    }

}
