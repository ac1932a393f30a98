/*
 * Bean with a getter and a setter for each field: title, text, a long creation time and a URL. The
 * setters store whatever they get, null included, without checks.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 一条系统消息
 */
public class CSMessageSingleVo {
    private String title;
    private String content;
    private long createdTime;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
