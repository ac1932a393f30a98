/*
 * Public fields for one horn level entry: its icon, level number and name.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 直播间--喇叭等级
 */
public class RoomBangListVo {
    public String icon;
    public int level;
    public String name;
}
