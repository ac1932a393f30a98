/*
 * Carries two lists of PanelListVo: the sorted panels and the full game list.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class GamePanelsVo {

    /**
     * 排序面板列表
     */
    public List<PanelListVo> panels;
    /**
     * 游戏列表
     */
    public List<PanelListVo> allGameList;



}
