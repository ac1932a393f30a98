/*
 * Holds the nav items shown as ads on the gift bar, as one list.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 直播间广告位
 */
public class RoomExpandAdsVo {
    public List<NavListItemVo> giftBarAdNavList;
}
