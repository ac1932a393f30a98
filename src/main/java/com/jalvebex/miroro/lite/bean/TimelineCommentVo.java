/*
 * One comment on a post; the two getters read the creator's uid and nickname and guard against a
 * null creator.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 动态的一条评论
 */
public class TimelineCommentVo {
    public long id;
    public String content;
    public long createdTime;
    public UserVo creator;

    /**
     * 0 when the creator is missing.
     */
    public long getCreatorUid() {
        return creator == null ? 0 : creator.uid;
    }

    /**
     * Returns null, not an empty string, when the creator is missing.
     */
    public String getCreatorName() {
        return creator == null ? null : creator.nickname;
    }
}
