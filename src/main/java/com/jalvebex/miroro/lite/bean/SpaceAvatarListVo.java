/*
 * Holds one header image of a personal space as its avatar string.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 个人空间头图
 */
public class SpaceAvatarListVo {
    public String avatar;
}
