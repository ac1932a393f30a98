package com.jalvebex.miroro.lite.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.bean.UserFullVo;
import com.jalvebex.miroro.lite.http.callback.KSHttpCallback;
import com.jalvebex.miroro.lite.utils.device.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用级工具：上下文、登录信息、网络状态、格式化等。
 * The login readers use the two keys LoginCallback writes: "token" and "DISK_CACHE_KEY_LOGIN" (the
 * login answer's data, a UserFullVo as JSON).
 */
public class AppUtils {
    private static Context context;
    private static boolean wifi;
    private static boolean mobile;

    /**
     * Called once by the Application; every other member reads the context set here.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Resets the network flags that NetConnectReceiver feeds; they are set again on its next
     * broadcast.
     */
    public static void release() {
        wifi = false;
        mobile = false;
    }

    public static boolean isDebugEnabled() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The developer tools (the server switch) are open in debuggable builds only.
     */
    public static boolean isDevMode() {
        return isDebugEnabled();
    }

    // ---- login ----

    public static String getToken() {
        return KvPreferences.getDefault().getStringOr("token", "");
    }

    /**
     * Null when nothing is saved or the saved text does not parse.
     */
    public static UserFullVo getLoginProfile() {
        String json = KvPreferences.getDefault().getString("DISK_CACHE_KEY_LOGIN");
        if (isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, UserFullVo.class);
        } catch (Exception e) {
            AppLogger.logThrowable("AppUtils", "parse login profile", e);
            return null;
        }
    }

    /**
     * Logged in means a token and a saved profile, the same test MainMenuView makes.
     */
    public static boolean isLoggedIn() {
        return !isEmpty(getToken()) && getLoginProfile() != null;
    }

    /**
     * -1 when logged out.
     */
    public static long getLoginUid() {
        UserFullVo profile = isEmpty(getToken()) ? null : getLoginProfile();
        return profile == null || profile.user == null ? -1 : profile.user.uid;
    }

    public static String getNickname() {
        UserFullVo profile = getLoginProfile();
        return profile == null || profile.user == null || profile.user.nickname == null ? "" : profile.user.nickname;
    }

    public static String getSignature() {
        UserFullVo profile = getLoginProfile();
        return profile == null || profile.user == null || profile.user.signature == null ? "" : profile.user.signature;
    }

    /**
     * The logged-in user's own room, -1 when there is none.
     */
    public static long getFirstRoomId() {
        UserFullVo profile = getLoginProfile();
        return profile == null || profile.user == null ? -1 : profile.user.getRoomId();
    }

    /**
     * Nothing in this app shows the user's point balance, so there is nothing to reload.
     */
    public static void refreshUserPoint() {
    }

    /**
     * Reports this device's push registration id under the login uid, or "-1" after a logout.
     */
    public static void reportJPushRegistration(String uid) {
        reportJPush(uid, null);
    }

    public static void reportJPush(String type, KSHttpCallback callback) {
        MiroroApi.registerPush(type, JPushInterface.getRegistrationID(context), callback);
    }

    /**
     * Written by the quality popup's red packet switch.
     */
    public static boolean isAutoRedPacket() {
        return KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_AUTO_RED_PACKET", false);
    }

    /**
     * The switch type behind an "_insert_" source code, in the order MainSubContentView inserts
     * them: 3 subscribed, 4 searched, 5 pushed, 6 PK; 2 for any other.
     */
    public static int getSourceType(String sc) {
        if (sc == null) {
            return 2;
        } else if (sc.startsWith("client_subscriber_insert")) {
            return 3;
        } else if (sc.startsWith("client_search_insert")) {
            return 4;
        } else if (sc.startsWith("client_push_insert")) {
            return 5;
        } else if (sc.startsWith("client_pk_insert")) {
            return 6;
        }
        return 2;
    }

    // ---- app and device ----

    public static String getPackageName2() {
        return context.getPackageName();
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * From the application meta-data "CHANNEL"; "official" when the manifest names none.
     */
    public static String getChannel() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("CHANNEL") != null) {
                return String.valueOf(ai.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            AppLogger.logThrowable("AppUtils", "getChannel", e);
        }
        return "official";
    }

    public static String getDeviceId() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        return deviceInfo == null ? "" : deviceInfo.getDeviceId();
    }

    public static boolean isPackageInstalled(String packageName) {
        if (isEmpty(packageName)) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getCacheDir() {
        return context.getCacheDir().getAbsolutePath();
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    // ---- network ----

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" or "none", for the play QoS report.
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifi() {
        return wifi;
    }

    public static void setWifi(boolean connected) {
        wifi = connected;
    }

    public static boolean isMobile() {
        return mobile;
    }

    public static void setMobile(boolean connected) {
        mobile = connected;
    }

    public static boolean isMobileOnly() {
        return mobile && !wifi;
    }

    // ---- text and collections ----

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Drops control characters other than tab, line feed and carriage return, and trims.
     */
    public static String cleanText(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "").trim();
    }

    public static boolean isGifUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".gif");
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static String getTimestampString() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String formatCount(long count) {
        return formatCount(count, 1);
    }

    /**
     * Counts below 10000 as they are; above, in 万 (10^4) or 亿 (10^8) with at most the given
     * number of decimals, e.g. 12345 gives "1.2万".
     */
    public static String formatCount(long count, int decimals) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        double value;
        String unit;
        if (count < 100000000L) {
            value = count / 10000d;
            unit = "万";
        } else {
            value = count / 100000000d;
            unit = "亿";
        }
        double scale = Math.pow(10, Math.max(0, decimals));
        double floored = Math.floor(value * scale) / scale;
        String text = String.format(Locale.US, "%." + Math.max(0, decimals) + "f", floored);
        if (text.indexOf('.') >= 0) {
            text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return text + unit;
    }

    /**
     * "刚刚" within a minute, then minutes, hours and days ago; a date after a week.
     */
    public static String formatTimeAgo(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (diff < 7 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    // ---- views ----

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Enables or disables the view and everything inside it.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
