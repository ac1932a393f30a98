/*
 * Public fields for a user's noble state, points and noble points.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 用户等级与贵族点数
 */
public class UserMixedPointVo {
    public int nobleState;
    public long point;
    public long noblePoint;
}
