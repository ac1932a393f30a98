/*
 * Bundles danmu items and two lists of DanmuBgItemsVo with a breakpoint string and two long timing
 * values.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class DanmuFullVo
{
	public List<DanmuBgItemsVo> h5Items;
	public List<DanmuBgItemsVo> bgItems;
	public List<DanmuItemsVo> items;
	public String breakpoint;
	public long interval;
	public long currentTime;
}
