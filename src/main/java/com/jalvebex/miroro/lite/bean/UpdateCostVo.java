/*
 * Holds the nickname change cost as a single int field.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 改昵称的花费
 */
public class UpdateCostVo {
    public int nicknameCost;
}
