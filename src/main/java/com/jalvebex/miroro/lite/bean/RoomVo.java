/*
 * Public fields for a room: its long id, its notice and its last live time text.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 直播间
 */
public class RoomVo {
    public long id;
    public String announcement;
    public String lastLiveTimeDesc;
}
