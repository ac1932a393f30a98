package com.jalvebex.miroro.lite.event;

import com.jalvebex.miroro.lite.bean.NavListItemVo;

/**
 * Posted after an anchor is subscribed (true) or unsubscribed (false). navItem is the anchor's
 * room when the poster has one, else null.
 */
public class SubscribeEvent {
    public final boolean subscribed;
    private NavListItemVo navItem;

    public SubscribeEvent(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public NavListItemVo getNavItem() {
        return navItem;
    }
}
