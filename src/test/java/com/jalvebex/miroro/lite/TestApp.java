package com.jalvebex.miroro.lite;

import android.content.Context;

import java.io.IOException;

import standin.StandInServer;

/**
 * The app as the tests start it: the host's part first (the stand-in server on a free port, and
 * the "Custom" server set pointed at it in the app's preferences), then the app's own start.
 */
public class TestApp extends CSLiteApp {
    public static StandInServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = StandInServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("serverDescription", "Custom")
                .putString("serverCustomHost", server.baseUrl())
                .commit();
        super.onCreate();
    }
}
