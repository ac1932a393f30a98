/*
 * Public fields for the horn button: its display flag, two icons and name.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 喇叭按钮配置：display 为 1 时显示
 */
public class RoomExpandConfigVo {
    public int display;
    public String icon;
    public String notifyIcon;
    public String name;
}
