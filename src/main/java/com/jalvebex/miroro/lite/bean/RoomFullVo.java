/*
 * Public fields for a room's details: the room, its user, the system notice, subscription state
 * and horn levels.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 直播间详情 (api/room/get.htm)
 */
public class RoomFullVo {
    public RoomVo room;
    public UserVo user;
    public String systemAnnouncement;
    public boolean isSubscribed;
    public List<RoomBangListVo> bangList;
}
