/*
 * Holds the current vote, the lucky draw list and the current guess, each as interaction detail
 * items.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 直播间的投票、抽奖、竞猜
 */
public class RoomExpandInteractionVo {
    public REInteractionDetailVo currentVote;
    public List<REInteractionDetailVo> luckDrawList;
    public REInteractionDetailVo currentGuess;
}
