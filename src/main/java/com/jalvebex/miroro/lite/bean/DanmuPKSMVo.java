package com.jalvebex.miroro.lite.bean;

/**
 * 视频直播--弹幕决斗（SM）
 */
public class DanmuPKSMVo {

    /**
     * 1 SM开始
     * 2 SM结束
     * 3 贡献更新
     */
    public int type;

    /**
     * 房间号
     */
    public long roomId;

    /**
     * 增加的持续时间 正数：增加 负数：减少
     */
    public float addition;

    /**
     * SM结束剩余时间（毫秒）
     */
    public long remainDuration;

    /**
     * SM最大持续时间（毫秒）
     */
    public long maxDuration;

    /**
     * SM结束时间戳
     */
    public long endTime;
}
