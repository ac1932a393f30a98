package com.jalvebex.miroro.lite.bean;

/**
 * 弹幕颜色替换：old 换成 newX
 */
public class RoomExpandBarrageColorMappingVo {
    public String old;
    public String newX;
}
