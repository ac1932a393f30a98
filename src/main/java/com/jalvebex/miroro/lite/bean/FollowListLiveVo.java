/*
 * Holds one page of followed live items with its breakpoint marker and a count.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class FollowListLiveVo {
    /**
     * 断点标识
     */
    public String breakpoint;
    /**
     * 推荐直播数量
     */
    public int count;

    public List<NavListItemVo> items;//推荐直播列表

}
