/*
 * Flat data holder for one background or H5 item in a danmu stream, listed by DanmuFullVo in
 * h5Items and bgItems, with PK, reward-list, layout, timing and chat-background fields.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class DanmuBgItemsVo {
    public String h5Data;
    public int style;
    public String id;
    public String icon;
    public String url;
    public String targetKey;
    public int action;
    public int closeType;
    /**
     * PK data comes both nested here and as flat fields such as pkUid, pkRoomId and pkStyle.
     */
    public DanmuPKInfoVo PKInfo;
    public String pkUserNickname;
    public String pkUserAvatar;
    public long pkUid;
    public int type;
    public long delayDuration;
    public String key;
    public boolean onMic;
    public int pkStyle;
    /**
     * receivePoint, onlineCount and onlineVipCount start at -1 instead of 0, so a real zero stays
     * distinct from a value never set.
     */
    public long receivePoint = -1;
    public long maxFreeDuration;
    public long maxPrepareDuration;
    public long maxPKDuration;
    public int showClose;
    public RoomExpandPortraitVo portrait;
    public RoomExpandLandscapeVo landscape;
    public long liveTime;
    public long currentPoint;
    public long pkRoomId;
    public float firstAddition;
    public int result;
    public int priority;
    public long duration;
    public int h5Type;  // 0x1: H5全屏透明   0x2: H5可挂接礼物全屏透明    0x8:H5头像位   0x10:H5礼物位
    public RoomExpandMetaVo meta;
    public long bangTime;
    public long subscriberCount;
    public boolean isDone;
    public long startPoint;
    public long endPoint;
    public long onlineCount = -1;
    public int level;
    /**
     * These lists use the same element types as the matching lists in DanmuPKInfoVo.
     */
    public List<DanmuPKSMVo> specialMoment;
    public List<UserVo> opponentRewardList;
    public List<UserVo> rewardList;
    public String maskColor;

    //助战
    public long onlineVipCount = -1;
    public long mvpUid;
    public String mvpNickname;
    public String mvpAvatar;
    public List<UserVo> onlineVipList;

    public String chatBackgroundColor;
    public String chatBackground;
    public boolean coverChatBackground;
}
