/*
 * Width, height and aspect ratio of the H5 view in portrait, all as ints.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 竖屏时 H5 的尺寸
 */
public class RoomExpandPortraitVo {
    public int width;
    public int height;
    public int aspectRatio;
}
