/*
 * Wraps one post with its up state, replies, and stick and privacy flags. The getters reach into
 * main, its creator and its meta. At the first missing link they return 0 or null instead of
 * throwing. getVideoAttach builds on getAttachments.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 一条动态，及它的点赞状态和评论
 */
public class TimelineVo {
    public TimelineMainVo main;
    public boolean hasUp;
    public List<TimelineCommentVo> replyList;
    public boolean stick;       // 置顶
    public boolean privacy;     // 仅自己可见

    public boolean isStick() {
        return stick;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public long getTimelineId() {
        return main == null ? 0 : main.id;
    }

    public long getCreateUid() {
        return main == null || main.creator == null ? 0 : main.creator.uid;
    }

    public List<AttachmentsVo> getAttachments() {
        return main == null || main.meta == null ? null : main.meta.attachments;
    }

    /**
     * The first video attachment; null when the post has none.
     */
    public AttachmentsVo getVideoAttach() {
        List<AttachmentsVo> attachments = getAttachments();
        if (attachments != null) {
            for (AttachmentsVo attachment : attachments) {
                // Type 0 counts as video here. Null entries are skipped and the first match is
                // returned, so no later video is reached.
                if (attachment != null && attachment.type == 0) {
                    return attachment;
                }
            }
        }
        return null;
    }
}
