/*
 * Holds a post's attachments as a list, read through TimelineVo.getAttachments.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 动态的附件
 */
public class TimelineMetaVo {
    public List<AttachmentsVo> attachments;
}
