// Stand-in for Shumei's SmAntiFraud (an anti-fraud service that can't be had here). create() gives
// this install a device id of its own, kept in the app's preferences; getDeviceId() is empty until
// then. Nothing is collected or sent.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SmAntiFraud {
    private static volatile String deviceId = "";

    public static class SmOption {

        public void setOrganization(String organization) {
        }

        public void setChannel(String channel) {
        }
    }

    public static void create(Context context, SmOption option) {
        SharedPreferences prefs = context.getSharedPreferences("smantifraud_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
