// Stand-in for ShareSDK's WechatMoments platform (share service): its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
