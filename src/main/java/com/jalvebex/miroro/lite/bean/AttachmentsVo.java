/*
 * One attachment: type, url and thumbnail, plus an AttachmentMetaVo with size and video details.
 */
package com.jalvebex.miroro.lite.bean;

public class AttachmentsVo {
    /**
     * 资源类型 0为视频
     */
    public int type;
    /**
     * 资源地址
     */
    public String url;
    public String thumbnail;
    public AttachmentMetaVo meta;
}
