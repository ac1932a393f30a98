/*
 * Holds one followed anchor from the push settings list: an id, a logo, whether push is on, and
 * the creator user, each read and written through plain getters and setters.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 推送设置里的一个关注主播
 */
public class PushListItemVo {
    private int id;
    private String logo;
    /**
     * Starts false until it is set, and is read back through isPushFlag.
     */
    private boolean pushFlag;
    private UserVo creator;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isPushFlag() {
        return pushFlag;
    }

    public void setPushFlag(boolean pushFlag) {
        this.pushFlag = pushFlag;
    }

    public UserVo getCreator() {
        return creator;
    }

    public void setCreator(UserVo creator) {
        this.creator = creator;
    }
}
