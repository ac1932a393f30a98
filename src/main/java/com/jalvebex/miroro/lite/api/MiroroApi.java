/*
 * Static request layer for the app's server APIs. Each method packs its arguments into a fresh
 * parameter map and joins a host from ServerConfig with a fixed path. It then hands both, with the
 * caller's callback, to HttpClient.getAsync or postAsync. Most calls go to the lite API host;
 * chat, adverts, QoS reports, update checks and game-zone play info use other hosts. The public
 * timestampPath field is the only state the class holds, and each method returns void, so results
 * and errors reach callers only through the callback they pass in.
 */
package com.jalvebex.miroro.lite.api;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.http.callback.KSHttpCallback;
import com.jalvebex.miroro.lite.api.net.HttpClient;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.StatusCodes;
import com.jalvebex.miroro.lite.utils.device.DeviceInfo;
import com.jalvebex.miroro.lite.view.main.callback.RoomMessageCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Api数据请求
 */

public class MiroroApi {

    /**
     * Public and non-final, so getTimestamp reads whatever value this holds at call time;
     * reassigning it changes the path of every later timestamp request on the lite API host.
     */
    public static String timestampPath="api/timestamp/get.htm";

    public static void requestIndex(String breakpoint, boolean isMapping, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("breakpoint", breakpoint);
        // The boolean becomes the string "1" or "0" here, so isMapping true posts _mf=1 and false
        // posts _mf=0, alongside the caller's breakpoint.
        params.put("_mf", isMapping ? "1" : "0");
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "liteapi/index.htm", params, callback);
    }

    /**
     * 获取直播地址
     */
    public static void getPlayUrl(String roomId, String protocol, KSHttpCallback callback) {
        // Fetches a room's play URL with a GET; the protocol argument is sent unchanged under the
        // key protocols, together with a fixed _v of "1".
        Map<String, Object> params = new HashMap<>(3);
        params.put("roomId", roomId);
        params.put("protocols", protocol);
        params.put("_v", "1");
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/live-room/get-play-url.htm", params, callback);
    }

    /**
     * 获取聊天信息
     */
    public static void getChatMessages(String roomId, String breakpoint, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("roomId", roomId);
        params.put("breakpoint", breakpoint);
        // _ltn carries the current wall-clock milliseconds, so two polls with the same roomId and
        // breakpoint still differ in this value; style is fixed at 2, and the request goes to the
        // chat host rather than the lite API host.
        params.put("_ltn", System.currentTimeMillis());
        params.put("style", 2);
        HttpClient.getAsync(ServerConfig.getChatHost() + "chat/get.htm", params, callback);
    }

    public static void getOnlineRoomIds(String id, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(1);
        // The id argument is passed through unchanged under the key roomIds.
        params.put("roomIds", id);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "liteapi/online-room/get-id-list.htm", params, callback);
    }

    public static void login(String uName, String pWord, int areaCode, KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("username", uName);
        param.put("password", pWord);
        // The device id from AppUtils is sent with the credentials on every login attempt.
        param.put("imei", AppUtils.getDeviceId());
        // areaCode is optional for password login: any negative value, such as -1, leaves the key
        // out, while 0 and above are sent. smsLogin below sends areaCode whatever its value.
        if (areaCode >= 0) {
            param.put("areaCode", areaCode);
        }
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/miroro-login.htm", param, callback);
    }

    public static void smsLogin(String phoneNum, String verifyCode, int areaCode, KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("phoneNum", phoneNum);
        param.put("verifyCode", verifyCode);
        param.put("imei", AppUtils.getDeviceId());
        param.put("areaCode", areaCode);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/sms-login.htm", param, callback);
    }

    public static void logout(KSHttpCallback callback) {
        // Posts with a null parameter map, so nothing from the client beyond what HttpClient
        // itself adds goes with the logout.
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/logout.htm?", null, callback);
    }

    public static void sendFeedback(String data) {
        // Null or empty feedback returns before any request. Otherwise the post goes out with a
        // null callback, so the caller never learns whether it arrived.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("data", data);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "liteapi/feedback.htm", params, null);
    }

    public static void getRoom(String roomId, KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>(3);
        param.put("roomId", roomId);
        // Room details are requested with fixed integer flags _fr=0 and _v=3 next to the room id.
        param.put("_fr", 0);
        param.put("_v", 3);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/room/get.htm", param, callback);
    }

    public static void getRoomExpand(String roomId, KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>(3);
        param.put("roomId", roomId);
        // needRelatedRoomList is the integer 0 while styleType is the string "2"; both are fixed
        // for every call.
        param.put("needRelatedRoomList", 0);
        param.put("styleType", "2");
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/room-expand/get.htm", param, callback);
    }

    public static void sendChatMessage(String roomId, String msg, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("roomId", roomId);
        params.put("content", msg);
        params.put("styleType", "2");
        // Chat messages are sent with getAsync, not postAsync, on the chat host, with the same
        // styleType "2" as the room-expand request.
        HttpClient.getAsync(ServerConfig.getChatHost() + "chat/send.htm", params, callback);
    }

    public static void subscribe(String roomId, long uid, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        // subscribe and unsubscribe send the same roomId and uid pair and differ only in endpoint
        // path.
        params.put("roomId", roomId);
        params.put("uid", uid);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/subscriber/subscribe.htm", params, callback);
    }

    public static void unsubscribe(String roomId, long uid, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("roomId", roomId);
        params.put("uid", uid);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/subscriber/unsubscribe.htm", params, callback);
    }

    public static void getUserCard(long uid, String roomId, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("roomId", roomId);
        params.put("uid", uid);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/user-card/get.htm", params, callback);
    }

    public static void reportUser(long reportedUid, String type, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        // reportUser and reportRoom post to the same report endpoint; what tells a user report
        // from a room report is whether the map holds reportedUid or reportedRoomId.
        params.put("reportedUid", reportedUid);
        params.put("type", type);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/report/add.htm", params, callback);
    }

    public static void reportRoom(String reportedRoomId, String type, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("reportedRoomId", reportedRoomId);
        params.put("type", type);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/report/add.htm?", params, callback);
    }

    public static void getAreaList(DefaultKSHttpCallback callback) {
        // Uses the getAsync overload that takes no parameter map.
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/i18n/phone/area-list.htm", callback);
    }

    public static void verifySms(int sendType, final String phoneNum, String pwd, int areaCode, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(3);
        String path = null;
        // sendType picks both the endpoint and the key for the phone number: registration sends it
        // as username, the other three cases as phoneNum, and only the password-reset case also
        // forwards sendType itself.
        if (sendType == StatusCodes.smsRegister) {
            path = "api/register/verify-username.htm";
            params.put("username", phoneNum);
            params.put("verifyCode", pwd);
            params.put("areaCode", areaCode);
        } else if (sendType == StatusCodes.smsActivate) {
            path = "api/account-security/active.htm";
            params.put("phoneNum", phoneNum);
            params.put("verifyCode", pwd);
            params.put("areaCode", areaCode);
        } else if (sendType == StatusCodes.smsVerifyPhone) {
            path = "api/account-security/verify-phone.htm";
            params.put("phoneNum", phoneNum);
            params.put("verifyCode", pwd);
            params.put("areaCode", areaCode);
        } else if (sendType == StatusCodes.smsResetPassword) {
            path = "api/sms/verify.htm";
            params.put("phoneNum", phoneNum);
            params.put("verifyCode", pwd);
            params.put("areaCode", areaCode);
            params.put("sendType", sendType);
        }
        // A sendType that matches none of the four StatusCodes values leaves path null. The
        // callback, if one was given, is then called at once with onResultWithCode(null, -1,
        // "unknown sendType"), and no request is sent.
        if (path == null) {
            if (callback != null) {
                callback.onResultWithCode(null, -1, "unknown sendType");
            }
            return;
        }
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + path, params, callback);
    }

    public static void sendSms(String phoneNum, int sendType, int areaCode, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(3);
        // sendType is forwarded as given; verifySms accepts the same StatusCodes values when it
        // chooses where to check the code.
        params.put("phoneNum", phoneNum);
        params.put("sendType", sendType);
        params.put("areaCode", areaCode);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/sms/send.htm", params, callback);
    }

    public static void register(String mobileNumber, String verificationCode, String passwd, String nickname, String gender, int areaCode, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(10);
        // The phone number goes out as username, the same key verifySms uses for its registration
        // case; gender is passed as a string and not validated here.
        params.put("username", mobileNumber);
        params.put("verifyCode", verificationCode);
        params.put("password", passwd);
        params.put("nickname", nickname);
        params.put("gender", gender);
        params.put("areaCode", areaCode);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/register.htm", params, callback);
    }

    public static void resetPassword(String mobileNumber, String verificationCode, String newPWord, int areaCode, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(5);
        params.put("username", mobileNumber);
        params.put("password", newPWord);
        params.put("verifyCode", verificationCode);
        // As in login, the device id is attached so the reset request carries it alongside the new
        // password.
        params.put("imei", AppUtils.getDeviceId());
        params.put("areaCode", areaCode);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/password/reset.htm", params, callback);
    }

    public static void getSubscribePushList(String bpoint, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("breakpoint", bpoint);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/subscriber/push/list.htm?", params, callback);
    }

    public static void setPushConfig(boolean isOpen, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Open maps to state 0 and closed to -1, so setPushConfig(false, cb) posts state=-1.
        // setSleepDisturbConfig uses the same mapping on its own endpoint.
        params.put("state", isOpen ? 0 : -1);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/subscriber/push/config.htm?", params, callback);
    }

    public static void setSleepDisturbConfig(boolean isOpen, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("state", isOpen ? 0 : -1);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/subscriber/push/config-sleep-disturb.htm", params, callback);
    }

    public static void savePushConfigs(String config, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The configs string is posted exactly as the caller built it; this method does no parsing
        // or checking.
        params.put("configs", config);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/subscriber/push/save.htm?", params, callback);
    }

    public static void updateSignature(String config, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("signature", config);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/profile/update-signature.htm?", params, callback);
    }

    public static void updateNickname(KSHttpCallback callback, String nickname) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/profile/update-nickname.htm?", params, callback);
    }

    public static void getSubscribedLiveList(String bpoint, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("breakpoint", bpoint);
        // Page size is fixed at the string "20"; further pages are fetched by passing the
        // breakpoint from the previous response.
        params.put("pageSize", "20");
        params.put("_v", "1");
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/subscriber/live/list.htm", params, callback);
    }

    public static void getLiveFilter(KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>(1);
        param.put("_v", "2");
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/live-filter/index.htm", param, callback);
    }

    public static void getPlayMessageList(KSHttpCallback callback, String breakpoint) {
        Map<String, Object> param = new HashMap<>(1);
        param.put("breakpoint", breakpoint);

        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/system-message/play/list.htm?", param, callback);
    }

    public static void search(String word, String scope, String breakpoint, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("keyword", word);
        // The page-size key here is pagesize in lower case, while the other list calls send
        // pageSize; _v is the integer 3.
        params.put("_v", 3);
        params.put("pagesize", "20");
        params.put("breakpoint", breakpoint);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/so.htm", params, callback);
    }

    public static void getTimestamp(KSHttpCallback callback) {
        // The path comes from timestampPath at call time, and no parameters are sent.
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + timestampPath, null, callback);
    }

    public static void getUploadToken(String type, String timestamp, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // The caller-supplied timestamp travels as _t; updateAvatar sends its timestamp under the
        // same key.
        params.put("_t", timestamp);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/upload/up-token.htm", params, callback);
    }

    public static void updateAvatar(String avatar, String timestamp, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("avatar", avatar);
        params.put("_t", timestamp);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/profile/update-avatar.htm", params, callback);
    }

    public static void getCost(KSHttpCallback callback) {
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/profile/get-cost.htm?", null, callback);
    }

    public static void getPkLiveInfo(String roomId, KSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/pk-live/info.htm?", params, callback);
    }

    public static void getNavList(String targetKey, String breakpoint, Boolean needMapping, String params, KSHttpCallback callback) {
        // needMapping is a Boolean that is unboxed here, so passing null throws a
        // NullPointerException. True sends _mf "0" and false sends "1".
        String _mf = needMapping ? "0" : "1";
        Map<String, Object> map = new HashMap<>();
        map.put("breakpoint", breakpoint);
        map.put("targetKey", targetKey);
        map.put("pageSize", "20");
        map.put("_mf", _mf);
        // Entries parsed from params are added last, so any key they share with the fixed ones
        // replaces it. For example, if parsing yields pageSize=50, the request sends 50 instead of
        // 20.
        map.putAll(QueryParser.parse(params));
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/nav-list.htm", map, callback);
    }

    public static void getAdverts(String codes, String tabId, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(5);
        // Screen size is read at call time and sent as width x and height y. tabId goes out under
        // roomId, the token from AppUtils is added to the map, and the request goes to the web
        // host.
        Point point = AppUtils.getScreenSize();
        params.put("codes", codes);
        params.put("screenWidth", point.x);
        params.put("screenHeight", point.y);
        params.put("roomId", tabId);
        params.put("token", AppUtils.getToken());
        HttpClient.getAsync(ServerConfig.getWebHost() + "api/advert/getList.htm", params, callback);
    }

    public static void getUserRank(KSHttpCallback callback) {
        // The room id comes from AppUtils.getFirstRoomId, not from an argument. A value of 0 or
        // below is logged and the method returns without calling the callback, so a caller waiting
        // on it hears nothing.
        long roomId1 = AppUtils.getFirstRoomId();
        if (roomId1 <= 0) {
            AppLogger.errorLog("JSInterface 查询roomId失败" + roomId1);
            return;
        }
        // The long is sent as its decimal string, so 12345 becomes "12345".
        final String roomId = String.valueOf(roomId1);

        Map<String, Object> param = new HashMap<>(1);
        param.put("roomId", roomId);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/user/rank/get.htm?", param, callback);
    }

    public static void sendHeartbeat(String roomId, KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>(6);
        // Only roomId is sent on each heartbeat; how often it repeats is up to the caller.
        param.put("roomId", roomId);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/room/heartbeat.htm?", param, callback);
    }

    public static void reportQosPlay(Map<String, Object> params, QosReportParams qosReportParams, KSHttpCallback callback) {
        // The caller builds the whole parameter map; the QosReportParams object is handed to the
        // matching HttpClient overload, and the request goes to the stat host.
        HttpClient.getAsync(ServerConfig.getStatHost() + "api/qos/play.htm", params, qosReportParams, callback);
    }

    public static void reportAppScan(String appNames) {
        Map<String, Object> param = new HashMap<>(1);
        param.put("appNames", appNames);
        // Posted with a null callback, so the outcome of the scan report is not reported back.
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/app-scan/feedback.htm?", param, null);
    }

    public static void getOnlineRoom(String roomId, KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomId", roomId);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "liteapi/online-room/get.htm", param, callback);
    }

    public static void registerPush(String deviceKey, String registrationID, KSHttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        // deviceKey is sent under uid and registrationID under device_wid.
        param.put("uid", deviceKey);
        param.put("device_wid", registrationID);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "liteapi/push/register.htm", param, callback);
    }

    public static void getPushCancelState(KSHttpCallback callback) {
        // Posted with a null parameter map; getSleepDisturbConfig below does the same on its own
        // path.
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/subscriber/push/get-push-cancel-state.htm?", null, callback);
    }

    public static void getSleepDisturbConfig(KSHttpCallback callback) {
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/subscriber/push/get-sleep-disturb-config.htm", null, callback);
    }

    public static void checkUpdate() {
        Map<String, Object> param = new HashMap<>(7);
        param.put("method", "common.getUpdateVersionInfo");
        // Update info is requested from the bee host under osmcommon, with the package name,
        // version code and SDK level of the running device.
        param.put("app_name", AppUtils.getPackageName2());
        param.put("app_version", AppUtils.getVersionCode());
        param.put("appkey", "YOUR_APP_KEY");
        param.put("sdkVersion", android.os.Build.VERSION.SDK_INT);
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // apkSource is added only when DeviceInfo.getInstance returns an object; the other fields
        // are sent either way.
        if (deviceInfo != null) {
            param.put("apkSource", deviceInfo.getApkSource());
        }
        param.put("forceupdate", "0");
        // This call takes no callback parameter: the response goes to a new RoomMessageCallback,
        // and a fresh QosReportParams is created for each check.
        HttpClient.getAsync(ServerConfig.getBeeHost() + "osmcommon", param, QosReportParams.create(), new RoomMessageCallback());
    }

    public static void banUser(long roomId, long uid, int type, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("uid", uid);
        // The ban type is forwarded as the caller's integer; roomId and uid go out as longs.
        params.put("type", type);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/chat/privilege/ban.htm", params, callback);
    }

    public static void getTimeline(long uid, String breakpoint, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(5);
        params.put("uid", uid);
        // timelineType is fixed at "0" and pageSize at "20"; breakpoint selects the page.
        params.put("timelineType", "0");
        params.put("breakpoint", breakpoint);
        params.put("pageSize", "20");
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/space/timeline/flow/down.htm?", params, callback);
    }

    public static void getRoomSpace(long roomID, long uid, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // roomId is sent only when positive, so roomID 0 produces a request with uid alone.
        if (roomID > 0) {
            params.put("roomId", roomID);
        }
        params.put("uid", uid);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/room-space/get.htm?", params, callback);
    }

    public static void likeTimeline(long timeId, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("timelineId", timeId);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/space/timeline/up.htm", params, callback);
    }

    public static void getPlayInfo(String videoId, int version, String auto, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(5);
        params.put("videoId", videoId);
        params.put("_v", version);
        params.put("auto", auto);
        // Play info goes to the general API host, not the lite API host; the version argument
        // becomes _v.
        HttpClient.getAsync(ServerConfig.getApiHost() + "api/gamezone/playinfo/get.htm?", params, callback);
    }

    public static void getCommentFlow(long timeId, String breakpoint, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("timelineId", timeId);
        params.put("breakpoint", breakpoint);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/space/timeline/comment/flow/down.htm?", params, callback);
    }

    public static void deleteComment(long commentId, DefaultKSHttpCallback callback) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("commentId", commentId);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/space/timeline/comment/del.htm", params, callback);
    }

    public static void addComment(long timeId, Object replyId, String comment, DefaultKSHttpCallback callback) {
        // A blank comment returns before any request and without calling the callback.
        if (AppUtils.isBlank(comment)) {
            return;
        }
        // strip control characters except tab, line feed and carriage return
        String comment2 = comment.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
        Map<String, Object> params = new HashMap<>(8);
        params.put("timelineId", timeId);
        params.put("replyId", replyId);
        params.put("comment", comment2);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/space/timeline/comment/add.htm?", params, callback);
    }

}
