package com.jalvebex.miroro.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.mine.LoginManager;
import com.jalvebex.miroro.router.Router2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.poseidon.PushMessage;
import tv.miroro.poseidon.RoomIntents;

/**
 * Query strings, and the items they open.
 */
public class QueryParser {

    /**
     * "k1=v1&k2=v2" from alternating keys and values, values URL-encoded.
     */
    public static String build(String... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(keyValues[i]).append('=').append(Uri.encode(keyValues[i + 1]));
        }
        return sb.toString();
    }

    /**
     * The pairs of a query string; null or empty gives an empty map.
     */
    public static Map<String, Object> parse(String query) {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), Uri.decode(pair.substring(index + 1)));
            }
        }
        return map;
    }

    public static JSONObject createJson(String... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                json.put(keyValues[i], keyValues[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /**
     * Sets the params on url's query, replacing keys it already has.
     */
    public static String appendQuery(String url, Map<String, Object> params) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!params.containsKey(name)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    /**
     * A single letter A-Z, either case.
     */
    public static boolean isLetter(String text) {
        return text != null && text.length() == 1
                && ((text.charAt(0) >= 'a' && text.charAt(0) <= 'z') || (text.charAt(0) >= 'A' && text.charAt(0) <= 'Z'));
    }

    public static boolean isGif(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /**
     * Handles the errors every screen treats alike: 401 asks for login. True when handled.
     */
    public static boolean handleError(Activity activity, int code, String message, Object extra) {
        if (code == 401) {
            LoginManager.getInstance().showLogin();
            return true;
        }
        return false;
    }

    /**
     * True when logged in; otherwise the login dialog opens.
     */
    public static boolean checkLogin(Activity activity, Object extra) {
        if (AppUtils.isLoggedIn()) {
            return true;
        }
        LoginManager.getInstance().showLogin();
        return false;
    }

    /**
     * Opens the item: a room (type "1") through the same room link a push notification opens,
     * anything with a URL as a web page. params carries the statistics of where it was opened
     * from.
     */
    public static void open(Context context, ListItem item, JSONObject params) {
        if (context == null || item == null) {
            return;
        }
        if ("1".equals(item.mType) && !TextUtils.isEmpty(item.mTargetKey)) {
            PushMessage room = new PushMessage();
            room.targetKey = item.mTargetKey;
            room.targetTitle = item.mName;
            room.liveType = item.mLiveType;
            context.startActivity(RoomIntents.createRoomIntent(context, room));
        } else if (!TextUtils.isEmpty(item.mUrl)) {
            Router2.openWeb(context, item.mUrl, item.mName);
        }
    }
}
