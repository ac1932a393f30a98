/*
 * Holds one play line of a live room as data filled from JSON: its kind, protocol, P2P flag, name,
 * valid time in seconds and url details, all read through plain getters.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 视频直播--一条播放线路
 */
public class PlayUrlVo {
    public int type;            // 1 普通线路，2 阈值
    public int protocol;        // 2 优先
    public int isUseP2p;        // >0 走 P2P
    public String name;         // 线路名称
    public long effectiveTime;  // 有效时长（秒）
    /**
     * The getter hands back this same list, so a change made through it is seen by every holder of
     * this object.
     */
    public List<PlayUrlDetailVo> urlDetails;

    public int getType() {
        return type;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getIsUseP2p() {
        return isUseP2p;
    }

    public String getName() {
        return name;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public List<PlayUrlDetailVo> getUrlDetails() {
        return urlDetails;
    }
}
