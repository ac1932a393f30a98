package com.jalvebex.miroro.lite.bean;

public class AttachmentMetaVo {
    public String name;
    /**
     * 封面尺寸高
     */
    public int height;
    /**
     * 封面尺寸宽
     */
    public int width;
    /**
     * 视频类型 0 普通视频 1 视频直播 2录像 4 语音
     */
    public int videoType;
    public String imageUrl;
    /**
     * 0 when absent, which cannot be told apart from a real id of 0.
     */
    public long videoId;
}
