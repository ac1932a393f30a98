/*
 * Pairs the card's user info with a manager level int.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 用户名片
 */
public class UserCardFullVo {
    public UserVo userCardInfo;
    public int managerLevel;
}
