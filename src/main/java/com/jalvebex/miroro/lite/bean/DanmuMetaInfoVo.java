/*
 * Per-message extras for a danmu item: avatar and filter flags, gift data, a nav item, animation
 * settings and the three cool styles. DanmuItemsVo reads coolMessage, coolNickname and coolContent
 * here before it tries its own coolPrivileges.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 元信息
 */
public class DanmuMetaInfoVo
{
	public boolean showAvatar;
	public long relatedUid;
	public boolean filter;
	//0x1:  给自己送的礼物  0x2:  给他人送的礼物   0x10:不开启连击 0x11:自己给自己
	public int giftType = 0x1;
	public int giftDisplayWidth;
	public int giftDisplayHeight;
	public String ucombo_bg;
	public DanmuGiftVo gift;
	public NavListItemVo nav;
	public int animation;
	//1. 庆祝金币到账
	public int animationSubType;
	public int rcombo;
	/**
	 * ucombo starts at 1 rather than 0, while rcombo starts at 0.
	 */
	public int ucombo = 1;
	public int animationPriority;
	/**
	 * animationStage also starts at 1, not 0.
	 */
	public int animationStage = 1;
	public String animationDisplayText;
	public boolean isBatchGift;
	public DanmuCoolMessageVo coolMessage;
	public DanmuCoolNickNameVo coolNickname;
    public DanmuCoolContentVo coolContent;
    public int animationType;
    public String animationBg;
    public String animationIcon;
    public String animationText;
    public String animationSwfName;

    /**
     * Output covers the fields from showAvatar through coolContent; nested objects print through
     * their own toString.
     */
    @Override
    public String toString() {
        return "DanmuMetaInfoVo{" +
                "showAvatar=" + showAvatar +
                ", relatedUid=" + relatedUid +
                ", filter=" + filter +
                ", giftType=" + giftType +
                ", giftDisplayWidth=" + giftDisplayWidth +
                ", giftDisplayHeight=" + giftDisplayHeight +
                ", ucombo_bg='" + ucombo_bg + '\'' +
                ", gift=" + gift +
                ", nav=" + nav +
                ", animation=" + animation +
                ", animationSubType=" + animationSubType +
                ", rcombo=" + rcombo +
                ", ucombo=" + ucombo +
                ", animationPriority=" + animationPriority +
                ", animationStage=" + animationStage +
                ", animationDisplayText='" + animationDisplayText + '\'' +
                ", isBatchGift=" + isBatchGift +
                ", coolMessage=" + coolMessage +
                ", coolNickname=" + coolNickname +
                ", coolContent=" + coolContent +
                '}';
    }
}
