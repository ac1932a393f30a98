/*
 * One ad entry with its display fields, and an AdMetaVo that holds the ad's detailed settings.
 */
package com.jalvebex.miroro.lite.bean;

public class AdItemVo
{
    public String name;

    public String desc;

    public int type;

    public String cover;
    /**
     * 广告标记5,6,7（一直有效，以此图为准）
     */
    public String cornerImage;

    /**
     * 直播入口样式：0：老版（图片逻辑，gif逻辑）,1：新版（lottie逻辑）
     */
    public int style;

    public AdMetaVo meta;

    /**
     * The position code lives on meta, so an item without meta gives null instead of throwing.
     */
    public String getPositionCode() {
        if (meta != null) {
            return meta.advertPositionCode;
        }
        return null;
    }
}
