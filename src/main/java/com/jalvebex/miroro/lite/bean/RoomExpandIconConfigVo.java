/*
 * Joins the horn button setup with the list of bottom menu entries.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 直播间按钮配置
 */
public class RoomExpandIconConfigVo {
    public RoomExpandConfigVo bangConfig;
    public List<RoomExpandBottomListVo> bottomList;
}
