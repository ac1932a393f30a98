/*
 * Runs a per-second countdown for an automatic bang and reports each remaining second to a
 * BangListener on the main thread, together with the current bang info and its level icon.
 * updateBang merges incoming time data with the held AutoBang, starts an RxJava interval for the
 * whole seconds left and replaces any running timer. Completion and cancellation both report a
 * remaining time of 0. reset drops all state and disposes the timer.
 */
package com.jalvebex.miroro.player.ui.bang;

import android.support.v4.util.SparseArrayCompat;

import com.jalvebex.miroro.constants.AutoBang;
import com.jalvebex.miroro.constants.BangInfo;
import com.jalvebex.miroro.constants.BangListInfo;
import com.jalvebex.miroro.constants.IconConfig;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import tv.miroro.zues.utils.Logger;

public class BangController {

    private BangInfo bangInfo;
    private AutoBang autoBang;
    /**
     * Level entries keyed by level number; findIcon looks them up with bangInfo.mLevel.
     */
    private final SparseArrayCompat<BangListInfo> bangLevels = new SparseArrayCompat<>();
    private Disposable timer;
    private BangListener listener;
    private IconConfig.Config iconConfig = new IconConfig.Config();

    public BangController(BangListener listener) {
        this.listener = listener;
    }

    public void reset() {
        iconConfig = new IconConfig.Config();
        bangInfo = null;
        autoBang = null;
        bangLevels.clear();

        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    public void updateBang(AutoBang bangTime) {
        // Null input and a bangTime of 0 are ignored; times are in milliseconds, since the gap is
        // divided by 1000 to get seconds.
        if (bangTime == null || bangTime.bangTime == 0) {
            return;
        }

        AutoBang oldBang = autoBang;
        // A finished bang stops the countdown when no bang is held, or when its bangTime is at or
        // past the held currentTime; otherwise the timer keeps running.
        if (bangTime.isDone) {
            if (oldBang != null) {
                if (bangTime.bangTime >= oldBang.currentTime) {
                    if (timer != null) {
                        timer.dispose();
                        timer = null;
                    }
                }
            } else {
                if (timer != null) {
                    timer.dispose();
                    timer = null;
                }
            }
        } else {
            AutoBang newBang = new AutoBang();
            if (oldBang != null) {
                // Taking the max of each field means a stale update cannot move either the end
                // time or the clock reading backwards.
                newBang.bangTime = Math.max(oldBang.bangTime, bangTime.bangTime);
                newBang.currentTime = Math.max(oldBang.currentTime, bangTime.currentTime);
            } else {
                newBang.currentTime = bangTime.currentTime;
                newBang.bangTime = bangTime.bangTime;
            }

            //开启按秒倒计时
            final long count = (newBang.bangTime - newBang.currentTime) / 1000;
            // Integer division truncates, so bangTime 65500 with currentTime 5000 gives 60
            // seconds, while a gap under 1000 ms gives 0, which only stops a running timer and
            // does not store the new bang.
            if (count <= 0) {
                if (timer != null) {
                    timer.dispose();
                    timer = null;
                }
                return;
            }
            // Disposing a still-running old timer fires its doOnCancel, so the listener receives 0
            // just before the new countdown starts.
            if (timer != null) {
                timer.dispose();
                timer = null;
            }
            autoBang = newBang;
            // intervalRange emits 1 to count, one value per second after a one-second delay, so
            // onTick reports count-1 down to 0; completion then calls onBangEnd, which reports 0
            // again and clears autoBang.
            timer = Flowable.intervalRange(1, count, 1, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .doOnCancel(this::onBangCancelled)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(this::onBangEnd)
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> onTick(count, aLong), BangController::logError);
        }
    }

    private void onBangEnd() throws Exception {
        if (listener != null) {
            listener.onUpdate(0, bangInfo, currentIcon());
        }
        autoBang = null;
    }

    /**
     * Runs when the subscription is disposed before completion, from reset or updateBang.
     */
    private void onBangCancelled() throws Exception {
        if (listener != null) {
            listener.onUpdate(0, bangInfo, currentIcon());
        }
    }

    private void onTick(long max, Long aLong) throws Exception {
        long delta = max - aLong;
        if (listener != null) {
            listener.onUpdate(delta, bangInfo, currentIcon());
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        Logger.error("BangController", "", throwable);
    }

    /**
     * Null when no bang info is held or when its level has no entry in bangLevels.
     */
    public String currentIcon() {
        BangInfo bangInfo = this.bangInfo;
        if (bangInfo == null) {
            return null;
        }
        return findIcon(bangInfo.mLevel);
    }

    private String findIcon(int display) {
        BangListInfo currentBang = bangLevels.get(display);
        if (currentBang != null) {
            return currentBang.icon;
        }
        return null;
    }

    public interface BangListener {
        void onUpdate(long remainTime, BangInfo bangInfo, String currentIcon);
    }
}
