/*
 * Holds one playback source's name, id, bitrate, definition type and url behind plain getters and
 * setters that store and return values unchanged.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 视频直播--单个播源详细信息
 */
public class PlayUrlDetailVo {
    private String name;//线路名称，如极速节点

    private int liveSourceId;//线路id=passby用

    /**
     * Neither the setter nor the getter checks or converts this value, so a zero or negative
     * bitrate passes through as given.
     */
    private int bitrate;//码率（kb/s）

    private int definitionType;//清晰度

    private String url;//播放使用的地址

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLiveSourceId() {
        return liveSourceId;
    }

    public void setLiveSourceId(int liveSourceId) {
        this.liveSourceId = liveSourceId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getDefinitionType() {
        return definitionType;
    }

    public void setDefinitionType(int definitionType) {
        this.definitionType = definitionType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the url as given; null is accepted.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
