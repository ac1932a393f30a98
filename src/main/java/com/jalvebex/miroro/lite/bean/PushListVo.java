/*
 * Holds one page of the push settings list: a count, a breakpoint string and the items, read and
 * written through plain getters and setters.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 推送设置的关注列表 (api/subscriber/push/list.htm)
 */
public class PushListVo {
    private int count;
    private String breakpoint;
    /**
     * Stored and returned as the same list object, not a copy.
     */
    private List<PushListItemVo> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }

    public List<PushListItemVo> getItems() {
        return items;
    }

    public void setItems(List<PushListItemVo> items) {
        this.items = items;
    }
}
