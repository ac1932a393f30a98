/*
 * A page of system messages: a count, a breakpoint string and a list of CSMessageSingleVo items,
 * reached only through getters and setters.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

/**
 * 系统消息列表类
 */

public class CSMessageVo {

    private int count;
    private String breakpoint;
    private List<CSMessageSingleVo> items;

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

	/**
	 * Returns the stored list itself, so a caller that changes it changes this object.
	 */
	public List<CSMessageSingleVo> getItems() {
		return items;
	}

	public void setItems(List<CSMessageSingleVo> items) {
		this.items = items;
	}

}
