/*
 * Gift data referenced from DanmuMetaInfoVo.gift: id, point value, icon, name, description and
 * gift-kind flags.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 頂部的虛擬禮物
 */
public class DanmuGiftVo
{
	public int id;
	public long point;
	public String icon;
	public String name;
	public String desc;
	public boolean batchGift;
	public int basicGiftId;//弹幕关联礼物ID
	public int basicGiftPoint;//弹幕关联礼物锥子数量
	public boolean emojiGift;//是否表情礼物
	public int giftCount;//水晶数量
}
