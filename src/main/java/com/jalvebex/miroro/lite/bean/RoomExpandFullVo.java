/*
 * Gathers a room's expanded data as public fields filled from JSON: nav items, auto horn, ads,
 * button setup, red packets, interactions, H5 tips, chat colour and emoji lists, and privileges.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 直播间扩展信息 (api/room-expand/get.htm)
 */
public class RoomExpandFullVo {
    public boolean isSubscribed;
    public List<NavListItemVo> expandNavList;
    public NavListItemVo displayH5Nav;
    public RoomExpandAutoBangVo autoBang;
    public RoomExpandAdsVo ads;
    public RoomExpandIconConfigVo iconConfig;
    public RoomExpandRedEnvelopeVo redEnvelope;
    /**
     * vote, luckyDraw and guess share one type, which has a slot for each of the three.
     */
    public RoomExpandInteractionVo vote;
    public RoomExpandInteractionVo luckyDraw;
    public RoomExpandInteractionVo guess;
    public REInteractionDetailVo h5Tips;
    public List<RoomExpandBarrageColorMappingVo> barrageColorMapping;
    public List<RoomExpandEmojiConfigVo> emojiConfig;
    /**
     * Only the privilege fields of this chat message are used.
     */
    public DanmuItemsVo privileges;
}
