package com.jalvebex.miroro.lite.bean;

/**
 * 内容：礼物贡献列表返回信息
 */

public class GiftBillboardListVo {

    /**
     * 收到的总礼物金额(通运币数量)
     */
    public long point;

    /**
     * 用户id
     */
    public long uid;

    /**
     * 用户
     */
    public UserVo user;
}
