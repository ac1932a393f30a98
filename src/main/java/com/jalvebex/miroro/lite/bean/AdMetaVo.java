/*
 * Holds one advertisement's settings as plain public fields: links, video url, position code,
 * source and type codes, refresh counts and intervals, size, play and close options, package name,
 * the display-tag corner badge fields and the live-entry type fields. AdItemVo.getPositionCode
 * reads advertPositionCode from here. No field has an initializer, so an unset field is null, 0 or
 * false.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class AdMetaVo
{
    public String advertLink;

    public String advertDeepLink;

    public String advertVideoUrl;

    public String advertPositionCode;

    public int advertSource;

    public int advertType;

    public int advertActType;

    public long advertAutoRefreshTimes;

    public long advertMaxFreshIntervalSecond;

    public boolean advertSelfOpen;

    /**
     * Each track list holds AdvertTrackVo entries of uri, source, type and replacement; a list
     * never set stays null rather than empty.
     */
    public List<AdvertTrackVo> advertBTrack;

    public List<AdvertTrackVo> advertCTrack;

    public List<AdvertTrackVo> advertDTrack;

    public List<AdvertTrackVo> advertDFTrack;
    /**
     * 第一次曝光监控
     */
    public List<AdvertTrackVo> advertBFSTrack;
    /**
     * 历史数据：曝光监控
     */
    public List<AdvertTrackVo> advertVTrack;
    /**
     * 官方二合一Feeds广告第一屏入 点击监控追踪集合
     */
    public List<AdvertTrackVo> advertBCTrack;
    /**
     * 官方二合一Feeds广告第二屏入 点击监控追踪集合
     */
    public List<AdvertTrackVo> advertCLTrack;
    /**
     * 广告展示时长监测(秒）
     */
    public List<AdvertTrackVo> advertITrack;
    /**
     * 广告跳过按钮被点击监测
     */
    public List<AdvertTrackVo> advertETrack;

    public int advertWidth;

    public int advertHeight;

    public boolean autoPlay;

    public boolean showClose;

    public long autoCloseTime;

    public String advertRefreshUrl;

    public long advertIntervalSecond;

    public long advertMinFreshIntervalSecond;
    /**
     * 广告包名
     */
    public String advertPackageName;
    /**
     * 官方广告利用角标标注广告来源的文案获文字描述
     */
    public String displayTag;
    /**
     * 官方广告利用角标标注广告来源的图标
     */
    public String displayTagIcon;
    /**
     * 广告位置 1：左上，2：左下
     */
    public int displayTagLocation;
    /**
     * 广告角标背景色
     */
    public String displayTagBackground;
    /**
     * 广告角标颜色
     */
    public String displayTagColor;
    /**
     * 直播类型 0：直播 1：语聊 默认直播
     */
    public int advertNavType;
    /**
     * 直播间类型 1：普通房间(默认) 38：语音房间 39：语音打赏房间
     */
    public int liveType;
}
