/*
 * Groups the subscriber live page, two subscriber counts and a recommended list, all made of
 * NavListItemVo items.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class FollowListVo {

    public FollowListLiveVo subscriberLiveList;
    public long subscriberCount;      //订阅主播的数量
    public long onlineSubscriberCount;  //正在直播的订阅主播数量

    public List<NavListItemVo> recommendLiveList;//推荐直播

}
