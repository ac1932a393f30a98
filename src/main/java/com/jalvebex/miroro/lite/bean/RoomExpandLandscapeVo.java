/*
 * Width, height and aspect ratio of the H5 view in landscape, all as ints.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 横屏时 H5 的尺寸
 */
public class RoomExpandLandscapeVo {
    public int width;
    public int height;
    public int aspectRatio;
}
