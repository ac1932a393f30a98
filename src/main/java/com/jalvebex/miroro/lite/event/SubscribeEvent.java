package com.jalvebex.miroro.lite.event;

import com.jalvebex.miroro.lite.bean.NavListItemVo;

/**
 * Posted after the user uid is subscribed (true) or unsubscribed (false). navItem is the anchor's
 * room when the poster has one, else null.
 */
public class SubscribeEvent {
    public final boolean subscribed;
    public final long uid;
    private NavListItemVo navItem;

    public SubscribeEvent(boolean subscribed, long uid) {
        this.subscribed = subscribed;
        this.uid = uid;
    }

    public NavListItemVo getNavItem() {
        return navItem;
    }
}
