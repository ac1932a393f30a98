/*
 * Public fields for one room interaction item, filled from JSON; its portrait and landscape parts
 * give the H5 size for each screen orientation.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 直播间互动项（红包、投票、抽奖、竞猜、H5 提示）; read into the H5 models by JsonConverter.
 */
public class REInteractionDetailVo {
    public String id;
    public String key;
    public int type;
    public int h5Type;
    public String url;
    public String pollUrl;
    public String icon;
    public String name;
    public String title;
    public int level;
    public int count;
    public long delayDuration;
    public long endTime;
    public long currentTime;
    public int showClose;
    public int fullScreen;
    public RoomExpandPortraitVo portrait;
    public RoomExpandLandscapeVo landscape;
}
