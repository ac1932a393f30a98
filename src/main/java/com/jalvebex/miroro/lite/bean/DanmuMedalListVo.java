/*
 * One medal of a danmu item, a url plus introduction link, printed inside DanmuItemsVo.toString.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 弹幕勋章
 */
public class DanmuMedalListVo
{
	public String url;
	/**
	 * 任务介绍
	 */
	public String introductionUrl;
	@Override
	public String toString() {
		return "DanmuMedalListVo{" +
				"url='" + url + '\'' +
				", introductionUrl='" + introductionUrl + '\'' +
				'}';
	}
}
