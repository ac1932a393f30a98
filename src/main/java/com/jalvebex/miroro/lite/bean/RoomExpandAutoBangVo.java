/*
 * Plain public fields for the automatic horn countdown's times, point and done flag.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 自动喇叭倒计时
 */
public class RoomExpandAutoBangVo {
    public long bangTime;
    public long currentTime;
    public long currentPoint;
    public boolean isDone;
}
