package com.jalvebex.miroro.net;

import android.text.TextUtils;

import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.HttpClient;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.http.callback.FileDownloadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.http.listener.DownloadListener;

/**
 * The numbered pages of the server (getUrl) and the requests that have no MiroroApi method.
 */
public class AgreementUrls {
    private static final AgreementUrls INSTANCE = new AgreementUrls();

    public static AgreementUrls getInstance() {
        return INSTANCE;
    }

    private AgreementUrls() {
    }

    /**
     * The page of the given id, "" for an unknown id.
     */
    public static String getUrl(int id) {
        switch (id) {
            case 14: // user agreement
                return ServerConfig.getLiteApiHost() + "m-lite/agreement/user.htm";
            case 49: // privacy policy
                return ServerConfig.getLiteApiHost() + "m-lite/agreement/privacy.htm";
            case 37: // privacy settings
                return ServerConfig.getLiteApiHost() + "m-lite/settings/privacy.htm";
            case 25: // loyal fans list
                return ServerConfig.getWebHost() + "m/bigfans/list.htm";
            case 26: // a room's loyal fans, ?roomId= follows
                return ServerConfig.getWebHost() + "m/bigfans/index.htm";
            case 27: // a room's guards, ?roomId= follows
                return ServerConfig.getWebHost() + "m/bigfans/guard.htm";
            case 41: // bet introduction
                return ServerConfig.getWebHost() + "m/guess/intro.htm";
            case 42: // my bet history
                return ServerConfig.getWebHost() + "m/guess/history.htm";
            case 43: // bet ranking
                return ServerConfig.getWebHost() + "m/guess/rank.htm";
            case 44: // bet mall
                return ServerConfig.getWebHost() + "m/guess/mall.htm";
            case 45: // bet coin introduction
                return ServerConfig.getWebHost() + "m/guess/coin.htm";
            case 48: // PK rules
                return ServerConfig.getWebHost() + "m/pk-live/rule.htm";
            default:
                return "";
        }
    }

    /**
     * GET of a URL the server handed out (a bet poll URL); a relative one is on the lite api host.
     */
    public void request(String url, ReportCallback callback) {
        if (!url.startsWith("http")) {
            url = ServerConfig.getLiteApiHost() + url;
        }
        HttpClient.getAsync(url, new Callback(callback));
    }

    public void getBetRecommendList(String breakpoint, int filterType, ReportCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("breakpoint", breakpoint);
        params.put("filterType", filterType);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/guess/recommend-list.htm", params, new Callback(callback));
    }

    /**
     * Reports a timeline post with the reason's code.
     */
    public void report(String targetId, int reason, ReportCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("reportedTimelineId", targetId);
        params.put("type", reason);
        HttpClient.postAsync(ServerConfig.getLiteApiHost() + "api/report/add.htm", params, new Callback(callback));
    }

    /**
     * Search words that start with the keyword.
     */
    public void requestAssociatedKeywords(ReportCallback callback, String keyword) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("keyword", keyword);
        HttpClient.getAsync(ServerConfig.getLiteApiHost() + "api/so/suggest.htm", params, new Callback(callback));
    }

    public void requestLike(String timelineId, ReportCallback callback, Object extra) {
        MiroroApi.likeTimeline(Long.parseLong(timelineId), new Callback(callback));
    }

    /**
     * Follows the creator; roomId and the last argument may be null or empty. A uid that is no
     * number is sent as 0, which the server refuses.
     */
    public void subscribe(ReportCallback callback, String roomId, String creatorUid, String extra) {
        long uid = 0;
        try {
            uid = Long.parseLong(creatorUid);
        } catch (NumberFormatException ignored) {
        }
        MiroroApi.subscribe(roomId, uid, new Callback(callback));
    }

    /**
     * Saves the file at url to target; the listener gets the file on success.
     */
    public void download(String url, File target, final DownloadListener listener) {
        HttpClient.getAsyncResult(url, new FileDownloadCallback(target) {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onDownloaded(File file) {
                listener.onSuccess(file);
            }

            @Override
            public void onError(File file, Throwable throwable) {
                listener.onFailure(-1, throwable != null ? throwable.getMessage() : null, throwable);
            }
        });
    }

    private static class Callback extends DefaultKSHttpCallback {
        private final ReportCallback callback;

        Callback(ReportCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onResultWithData(String responseBodyString, String message, String data) {
            JSONObject json = null;
            if (!TextUtils.isEmpty(responseBodyString)) {
                try {
                    json = new JSONObject(responseBodyString);
                } catch (JSONException ignored) {
                }
            }
            callback.onSuccess(responseBodyString, json);
        }

        @Override
        public void onResultWithCode(String responseBodyString, int httpCode, String message) {
            callback.onFailure(httpCode, message);
        }
    }
}
