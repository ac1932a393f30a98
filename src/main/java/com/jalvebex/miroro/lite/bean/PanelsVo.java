/*
 * Holds one page of NavListItemVo items with a total count and a breakpoint.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class PanelsVo {
    /**
     * 当前分页下有列表数据的总个数，如果是翻页，Count字段只在第一次请求的时候返回
     */
    public long count;

    public String breakpoint;

    public List<NavListItemVo> items;

}
