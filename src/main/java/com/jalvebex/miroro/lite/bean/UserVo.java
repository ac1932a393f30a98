package com.jalvebex.miroro.lite.bean;

/**
 * Data holder for a user profile, with helpers that read gender and the nested meta object so call
 * sites need no null checks.
 */
public class UserVo {
    public String avatar;
    public long count;
    public String gender;
    public int level;
    public UserMetaVo meta;
    public String nickname;
    public int professional;
    public UserMixedPointVo rank;
    public long score;
    public String signature;
    public long uid;
    public String gloriouslyUidColor;
    public String gloriouslyUidMedal;
    public String levelMedal;

    public boolean isFeMale() {
        // Case-insensitive, so "Female" and "FEMALE" match; a null gender gives false.
        return this.gender != null && "female".equalsIgnoreCase(this.gender);
    }

    public boolean isSubscribe() {
        return this.meta != null && this.meta.isSubscribed;
    }

    public long getRoomId() {
        if (this.meta != null) {
            return this.meta.roomId;
        }
        // -1 is returned whenever meta is null.
        return -1L;
    }
}
