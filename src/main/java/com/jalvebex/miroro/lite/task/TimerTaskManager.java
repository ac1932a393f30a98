/*
 * Owns two kinds of RxJava timers. startTimer runs an independent countdown per call and returns
 * its Disposable for cancelling. Periodic timers are shared: registerListener keys them by initial
 * delay, period and unit, creates one interval per key on first use and adds the listener to that
 * key's list. Each tick walks the list on the main thread, and unregisterListener disposes the
 * interval once the list is empty. Both maps are plain HashMaps, touched from the @MainThread
 * registration methods and from handlers delivered through observeOn to the main thread.
 */
package com.jalvebex.miroro.lite.task;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 所有的计时任务
 */
public class TimerTaskManager {
    private static final TimerTaskManager instance = new TimerTaskManager();

    public static TimerTaskManager getInstance() {
        return instance;
    }

    /**
     * Holds one subscription per key; an entry may be present but disposed, which schedulePeriodic
     * treats as absent.
     */
    private Map<String, Disposable> disposables = new HashMap<>();
    /**
     * Holds the listeners per key; an emptied list stays in the map after its interval is
     * cancelled.
     */
    private Map<String, List<IntervalListener>> listeners = new HashMap<>();

    private TimerTaskManager() {
    }

    /**
     * 开始倒计时, 默认是以秒为单位
     *
     * @param count    计时的数目
     * @param listener 计时从开始到结束的监听
     * @return 计时的Disposable
     */
    public Disposable startTimer(long count, TimerListener listener) {
        return this.startTimer(count, TimeUnit.SECONDS, listener);
    }

    /**
     * 开始倒计时.
     *
     * @param count    计时的数目
     * @param unit     计时的单位
     * @param listener 计时从开始到结束的监听
     * @return 计时的Disposable
     */
    public Disposable startTimer(final long count, @NonNull final TimeUnit unit, final TimerListener listener) {
        // onStart runs synchronously on the calling thread before the countdown is built, so a
        // negative count makes intervalRange throw after onStart has already run.
        if (listener != null) {
            listener.onStart();
        }

        // Emits 0 to count-1, the first at once and then one per unit; onTick gets count minus the
        // value. A count of 3 gives 3, 2, 1 and then onComplete right after the 1, and a count of
        // 0 completes with no ticks.
        return Flowable.intervalRange(0, count, 0, 1, unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long remainTime) throws Exception {
                        if (listener != null) {
                            listener.onTick(count - remainTime);
                        }
                    }
                })
                .doOnCancel(new Action() {
                    // Runs when the returned Disposable is disposed before completion.
                    @Override
                    public void run() throws Exception {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                })
                .subscribe();
    }

    // 开始周期性的动作
    private void schedulePeriodic(final long initialDelayInMills, final long periodInMills, @NonNull final TimeUnit unit) {
        // With delay 0, period 1 and SECONDS (ordinal 3), the key is "0_1_3"; the period is
        // measured in the given unit, not in milliseconds.
        final String key = initialDelayInMills + "_" + periodInMills + "_" + unit.ordinal();

        Disposable disposable = disposables.get(key);
        // A live subscription for the key is reused, so repeated registrations share one interval.
        if (disposable == null || disposable.isDisposed()) {
            disposables.remove(key);

            disposable = Flowable.interval(initialDelayInMills, periodInMills, unit)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long elapseTime) throws Exception {
                            // The list is read on every tick, so listeners added later receive the
                            // following ticks.
                            List<IntervalListener> listenerList = listeners.get(key);
                            if (AppUtils.isEmpty(listenerList)) {
                                return;
                            }

                            for (IntervalListener listener : listenerList) {
                                if (listener == null) {
                                    continue;
                                }

                                listener.onTick(periodInMills, unit, elapseTime);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An exception from any listener's onTick ends the subscription. A new
                            // interval starts under the same key and keeps its listeners, with
                            // elapseTime counting from 0 again after the initial delay.
                            AppLogger.logThrowable("TimerAllTask", "key : " + key + " disposed", throwable);

                            disposables.remove(key);
                            schedulePeriodic(initialDelayInMills, periodInMills, unit);  // reSchedule to next safely
                        }
                    });

            disposables.put(key, disposable);
        }
    }

    private void cancelPeriodic(long initialDelayInMills, long periodInMills, @NonNull TimeUnit unit) {
        String key = initialDelayInMills + "_" + periodInMills + "_" + unit.ordinal();
        Disposable disposable = disposables.remove(key);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @MainThread
    public void registerListener(long periodInMills, @NonNull TimeUnit unit, @NonNull IntervalListener listener) {
        this.registerListener(0, periodInMills, unit, listener);
    }

    @MainThread
    public void registerListener(long initialDelayInMills, long periodInMills, @NonNull TimeUnit unit, @NonNull IntervalListener listener) {
        String key = initialDelayInMills + "_" + periodInMills + "_" + unit.ordinal();
        // The interval starts before the listener is added, but ticks are posted to the main
        // thread, so the first one still finds the listener.
        schedulePeriodic(initialDelayInMills, periodInMills, unit);

        List<IntervalListener> listenerList = listeners.get(key);
        // A duplicate is not added again, so it gets one onTick per tick, but it still receives
        // onStart2.
        if (listenerList != null && listenerList.contains(listener)) {
            AppLogger.logWarning("TimerAllTask", "Same Listener is exist", new Object[0]);
            listener.onStart2(periodInMills, unit);
            return;
        }

        if (listenerList == null) {
            listenerList = new LinkedList<>();
            listeners.put(key, listenerList);
        }
        listenerList.add(listener);
        listener.onStart2(periodInMills, unit);
    }

    @MainThread
    public void unregisterListener(long periodInMills, @NonNull TimeUnit unit, @NonNull IntervalListener listener) {
        this.unregisterListener(0, periodInMills, unit, listener);
    }

    @MainThread
    public void unregisterListener(long initialDelayInMills, long periodInMills, @NonNull TimeUnit unit, @NonNull IntervalListener listener) {
        boolean found = false;
        String key = initialDelayInMills + "_" + periodInMills + "_" + unit.ordinal();
        List<IntervalListener> listenerList = listeners.get(key);
        // A key with no listeners returns without calling onStop.
        if (AppUtils.isEmpty(listenerList)) {
            return;
        }

        if (!listenerList.contains(listener)) {
            AppLogger.logWarning("TimerAllTask", "Listener is not exist", new Object[0]);
            // A listener absent from the list still gets onStop.
            listener.onStop(periodInMills, unit);
            return;
        }

        for (Iterator<IntervalListener> iterator = listenerList.iterator(); iterator.hasNext(); ) {
            IntervalListener intervalListener = iterator.next();
            // Removal matches by identity and stops at the first match.
            if (intervalListener == listener) {
                iterator.remove();
                found = true;
                break;
            }
        }
        if (found) {
            listener.onStop(periodInMills, unit);
        }

        // Once the last listener leaves, the interval is disposed, and a later registration starts
        // a fresh one with elapseTime from 0.
        if (AppUtils.isEmpty(listenerList)) {
            cancelPeriodic(initialDelayInMills, periodInMills, unit);
        }
    }
}
