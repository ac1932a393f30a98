/*
 * Holds the splash screen until the app-wide CSLiteApp.splashReady flag turns true, checking it on
 * a 100 ms tick from the shared TimerTaskManager. Once the flag is set, it opens MainActivity with
 * a fade and finishes.
 */
package com.jalvebex.miroro.lite.view.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalvebex.miroro.lite.CSLiteApp;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.task.IntervalListener;
import com.jalvebex.miroro.lite.task.TimerTaskManager;
import com.jalvebex.miroro.lite.view.main.MainActivity;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements IntervalListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with zero initial delay and a 100 ms period; onDestroy passes the same
        // arguments so the manager can match and drop this listener.
        TimerTaskManager.getInstance().registerListener(0L, 100L, TimeUnit.MILLISECONDS, this);
    }

    @Override
    protected void onDestroy() {
        TimerTaskManager.getInstance().unregisterListener(0L, 100L, TimeUnit.MILLISECONDS, this);
        super.onDestroy();
    }


    @Override
    public void onStart2(long time, TimeUnit unit) {

    }

    @Override
    public void onTick(long l, TimeUnit timeUnit, Long aLong) {
        // The flag is polled rather than notified, so the switch happens up to one 100 ms period
        // after it is set.
        if (CSLiteApp.splashReady) {
            goToMain();
        }
    }

    @Override
    public void onStop(long l, TimeUnit timeUnit) {

    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Unregistering here stops further ticks between finish() and onDestroy, so MainActivity
        // is not started again.
        TimerTaskManager.getInstance().unregisterListener(0L, 100L, TimeUnit.MILLISECONDS, this);
        finish();
    }
}
