/*
 * Holds a login token and the logged-in user, as public fields.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 登录结果：token 和用户信息
 */
public class UserFullVo {
    public String token;
    public UserVo user;
}
