package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 用户扩展信息
 */
public class UserMetaVo {
    public long roomId;
    public boolean isSubscribed;
    public long fansCount;
    public long idolsCount;
    public long giftPointCount;
    public int managerLevel;
    /**
     * Names of the counts the user keeps private: "fansCount", "idolsCount", "giftPointCount".
     */
    public List<String> hiddenList;
    public String nobleMedal;
}
