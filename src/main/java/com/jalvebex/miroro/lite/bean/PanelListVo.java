/*
 * Names a panel and holds its list of NavListItemVo items.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class PanelListVo {
    /**
     * 面板名称
     */
    public String name;

    public List<NavListItemVo> items;


}
