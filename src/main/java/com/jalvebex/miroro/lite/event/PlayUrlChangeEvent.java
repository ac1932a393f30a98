package com.jalvebex.miroro.lite.event;

import com.jalvebex.miroro.lite.bean.NavListItemVo;

/**
 * Posted when the user picks another line or quality for the room in navItem.
 */
public class PlayUrlChangeEvent {
    public final NavListItemVo navItem;

    public PlayUrlChangeEvent(NavListItemVo navItem) {
        this.navItem = navItem;
    }
}
