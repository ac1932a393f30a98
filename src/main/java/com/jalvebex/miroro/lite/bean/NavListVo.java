package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 导航Tab列表信息
 */
public class NavListVo {
    /**
     * 断点标识
     */
    public String breakpoint;
    /**
     * 返回的Tab信息列表
     */
    public List<NavListItemVo> navItemList;


}
