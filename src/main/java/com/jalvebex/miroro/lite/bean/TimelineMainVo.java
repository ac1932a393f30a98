/*
 * Public fields for a post's body: id, type, text, time, creator, up and reply counts, and
 * attachments.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 动态正文
 */
public class TimelineMainVo {
    public long id;
    public int type;            // 0 视频，1 图片
    public String content;
    public long createdTime;
    public UserVo creator;
    public long upCount;
    public long replyCount;
    public TimelineMetaVo meta;
}
