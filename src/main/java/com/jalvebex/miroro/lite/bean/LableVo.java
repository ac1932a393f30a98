package com.jalvebex.miroro.lite.bean;

/**
 * 内容：标签
 */

public class LableVo {

    /**
     *json: 生物/种族/模拟
     */
    public String json;

    /**
     * 标签ID
     */
    public int id;

    /**
     * 标签名:同人游戏
     */
    public String name;

    /**
     * Kept as a String, like targetKey on NavListItemVo.
     */
    public String targetKey;

    /**
     * 标签图标
     */
    public String icon;
}
