/*
 * Wraps a list of PlayUrlVo entries under a single data field.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 视频直播--看直播时响应内容需要包含的play实体
 */
public class PlayInfoVo {
    public List<PlayUrlVo> data;
}
