/*
 * Holds only the name of a room's corner tag, as a public field.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 直播间角标
 */
public class RoomTabsVo {
    public String name;
}
