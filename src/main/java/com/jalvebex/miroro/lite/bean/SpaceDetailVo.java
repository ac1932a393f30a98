/*
 * Public fields for a personal space, filled from JSON: the user and room, online and subscribed
 * flags, header images, private count names, four counts, medals and liked games.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 个人空间 (api/room-space/get.htm)
 */
public class SpaceDetailVo {
    public UserVo user;
    public RoomVo room;
    public boolean isOnline;
    public boolean isSubscribed;
    public List<SpaceAvatarListVo> avatarList;
    /**
     * Names of the counts the user keeps private.
     */
    public List<String> hiddenList;
    public long fansCount;
    public long idolsCount;
    public long giftPointCount;
    public long bangCount;
    public List<DanmuMedalListVo> medalList;
    public List<LableVo> likedGameList;
}
