/*
 * Public fields for one emoji setting: its id, type, enabled flag and url.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 直播间表情配置
 */
public class RoomExpandEmojiConfigVo {
    public int id;
    public int type;
    public int enabled;
    public String url;
}
