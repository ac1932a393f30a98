package com.jalvebex.miroro.lite;

import android.app.Application;

import com.jalvebex.miroro.lite.analytics.TalkingDataHelper;
import com.jalvebex.miroro.lite.antifraud.AntiFraud;
import com.jalvebex.miroro.lite.api.net.HttpClient;
import com.jalvebex.miroro.lite.api.net.RequestSigner;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.crash.CrashReporter;
import com.jalvebex.miroro.lite.support.AppBootstrap;
import com.jalvebex.miroro.lite.utils.AppUtils;

import tv.miroro.poseidon.jpush.PushManager;

/**
 * The app's start: sets up the app-wide parts in the order they depend on each other, then lets
 * SplashActivity move on to the main screen.
 */
public class CSLiteApp extends Application {

    /**
     * Read by SplashActivity on every tick; true once onCreate has set everything up.
     */
    public static volatile boolean splashReady;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        // the saved server set (Custom on this machine) applies before the first request
        ServerConfig.selectDefault();
        // AppBootstrap hands HttpClient.getClient() on, so the client comes first
        HttpClient.init();
        AppBootstrap.init(this);
        RequestSigner.init();
        CrashReporter.init();
        TalkingDataHelper.init();
        AntiFraud.init();
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // reads AppHolder's context, which AppBootstrap sets
        PushManager.getInstance().initPush();
        splashReady = true;
    }
}
