/*
 * Holds a breakpoint string and the result panels of one search answer.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 搜索结果 (api/so.htm)
 */
public class SearchResultVo {
    public String breakpoint;
    public List<SearchPanelsVo> panels;
}
