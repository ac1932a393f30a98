/*
 * Public string fields for one entry of the bottom more menu.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 底部更多菜单的一项
 */
public class RoomExpandBottomListVo {
    public String type;
    public String targetKey;
    public String name;
    public String cover;
    public String url;
}
