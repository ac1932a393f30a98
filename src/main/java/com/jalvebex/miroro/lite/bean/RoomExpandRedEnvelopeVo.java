/*
 * Holds the room's red packets as a list of interaction detail items.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 直播间红包
 */
public class RoomExpandRedEnvelopeVo {
    public List<REInteractionDetailVo> list;
}
