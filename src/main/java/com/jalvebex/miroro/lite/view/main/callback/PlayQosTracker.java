/*
 * Collects playback quality figures from player lifecycle events and reports them once, when
 * playback ends. onPlayStart sets the time base from uptime; onVideoReady and onBufferingStart/End
 * measure header-read, first-play and rebuffer costs; onPlayResume and onPlayPause add up the time
 * spent playing. onPlayEnd closes any open play interval, drops sessions shorter than 5 s from
 * start, then sends the figures in seconds with the shared signing settings through
 * MiroroApi.reportQosPlay.
 */
package com.jalvebex.miroro.lite.view.main.callback;

import android.os.SystemClock;
import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.qos.QosReportParams;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import tv.miroro.record.player.lite.PlayerQosListener;

/**
 * 描述：播放质量统计tracker
 */
public class PlayQosTracker implements PlayerQosListener {
    /**
     * Request settings shared by every tracker instance: signed through the _sign parameter, with
     * no encryption and no caching.
     */
    private static final QosReportParams qosParams;

    static {
        qosParams = new QosReportParams();
        qosParams.requestMethod = 1; //请求方式
        qosParams.signParamName = "_sign"; //签名参数名
        qosParams.signSecret = "SIGN_SECRET_PLACEHOLDER"; //签名密钥
        qosParams.signType = "String"; //密钥类型
        qosParams.needEncrypt = false;
        qosParams.needCache = false;
        qosParams.extra = null;
    }

    private String roomId;
    private long startTime = 0;//开始播放时间点，单位为ms
    private String hdType = null;
    private String protocol;
    private long firstPlayCost = -1;//开始首次播放耗时，单位ms
    private long readHeadCost = -1;//解头耗时，单位为ms
    private long bufferStartTime = 0;//buffering开始时间点，单位为ms，0代表没有处于buffer状态
    private int bufferCount = 0;//buffering次数
    private long bufferTotalCost = 0;//buffering总时长，单位为ms
    private int pauseCount = 0;//暂停次数
    private String liveSourceId;
    private String extraInfo;
    private int width = -1;//视频宽度
    private int height = -1;//视频高度
    private String encodedPlayUrl;
    private long totalPlayTime = 0;//总播放时长，单位为ms
    private long intervalStartTime = 0;//上次切换到播放状态时间点，单位为ms

    public PlayQosTracker(String roomId, String protocol, String hdType, String playUrl, String liveSourceId, String extraInfo) {
        super();
        this.roomId = roomId;
        this.hdType = hdType;
        this.protocol = protocol;
        this.liveSourceId = liveSourceId;
        this.extraInfo = extraInfo;
        if (!TextUtils.isEmpty(playUrl)) {
            try {
                // Encoded once so the report can send the URL as a single parameter value; for an
                // empty URL or on failure it stays null.
                encodedPlayUrl = URLEncoder.encode(playUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayStart() {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onVideoReady() {
        // A negative difference is stored as -1, the same "unknown" marker that the report turns
        // into null.
        readHeadCost = SystemClock.uptimeMillis() - startTime;
        if (readHeadCost < 0) {
            readHeadCost = -1;
        }
        AppLogger.logValue("Qos", "video ready ,read headindex cost : " + (readHeadCost / 1000) + "s");
    }

    @Override
    public void onBufferingStart() {
        //处于bufferring_start状态
        bufferStartTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onBufferingEnd() {
        //开始播放
        if (firstPlayCost == -1 && (bufferStartTime == 0 || bufferStartTime > startTime + readHeadCost + 2000)) {
            firstPlayCost = readHeadCost;
        }
        // Still unset means this is the initial buffering end, so the whole wait since start
        // becomes the first-play cost and is not counted as a rebuffer.
        if (firstPlayCost == -1) {
            firstPlayCost = SystemClock.uptimeMillis() - startTime;
            AppLogger.logValue("Qos", "bufferring_end video first play cost: " + (firstPlayCost / 1000) + "s");
        } else if (bufferStartTime > 0) {
            long bufferingCost = SystemClock.uptimeMillis() - bufferStartTime;//bufferingCost > 0 保护比较运行时间
            if (bufferingCost > 0) {
                bufferCount++;
                bufferTotalCost += bufferingCost;
            }
            AppLogger.logValue("Qos", "bufferring_end video buffering cost: " + (bufferingCost / 1000) + "s");
        }
        // Reset to 0 so that a second end without a new start is not counted again.
        bufferStartTime = 0;
    }

    @Override
    public void onPlayResume() {
        intervalStartTime = SystemClock.uptimeMillis();//记录起点
    }

    @Override
    public void onPlayPause() {
        //切出、暂停时修正总播放时长
        if (intervalStartTime == 0) {
            //保护暂停状态调用暂停上报一直累加的问题
            return;
        }
        long interval = SystemClock.uptimeMillis() - intervalStartTime; //intervalCost > 0 保护比较运行时间
        if (interval > 0) {
            totalPlayTime += interval;
        }
        intervalStartTime = 0;//不处于播放状态又归0了
    }

    @Override
    public void onPlayEnd() {
        //播放结束或主动退出播放，用来上报数据
        if (intervalStartTime != 0) {
            long interval = SystemClock.uptimeMillis() - intervalStartTime; //intervalCost > 0 保护比较运行时间
            if (interval > 0) {
                totalPlayTime += interval;
            }
        }
        // Sessions under 5 s since onPlayStart are dropped, after totalPlayTime has already been
        // updated.
        if (SystemClock.uptimeMillis() - startTime < 5000) {
            return;//启动播放时间少于5秒的不上报

        }

        // Same fallback as in onBufferingEnd, for a session that never buffered: the header-read
        // time stands in for the first-play time.
        if (firstPlayCost == -1 && bufferStartTime == 0) {
            firstPlayCost = readHeadCost;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("liveSourceId", liveSourceId);
        params.put("protocol", protocol);
        // All durations are sent as truncated whole seconds, so 4999 ms is sent as "4".
        params.put("totaltime", Long.toString(totalPlayTime / 1000));
        params.put("buftimes", Integer.toString(bufferCount));
        params.put("bufcost", Long.toString(bufferTotalCost / 1000));
        params.put("readhead", readHeadCost >= 0 ? Long.toString(readHeadCost / 1000) : null);
        params.put("firstplay", firstPlayCost >= 0 ? Long.toString(firstPlayCost / 1000) : null);
        params.put("qostype", "play");
        params.put("hdtype", hdType);
        params.put("playurl", encodedPlayUrl);
        params.put("net", AppUtils.getNetworkType());
        MiroroApi.reportQosPlay(params, qosParams, null);

        AppLogger.logValue("Qos", "end  totalinplay=" + (totalPlayTime / 1000) + "s");
        AppLogger.logValue("Qos", "end  buftimes=" + bufferCount
                + " totalbufcost=" + (bufferTotalCost / 1000) + "s readhead=" + (readHeadCost / 1000) + "s startplay="
                + (firstPlayCost / 1000) + "s hdtype=" + hdType);
    }

    @Override
    public String toString() {
        return roomId;
    }
}
