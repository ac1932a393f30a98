package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 搜索结果的一个分组；mType "HEADER" marks a title row the page adds itself.
 */
public class SearchPanelsVo {
    public String name;
    public String mType;
    public List<NavListItemVo> navItemList;
}
