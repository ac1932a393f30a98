/*
 * Holds the WeChat app id and partner id as plain public fields.
 */
package tv.miroro.gaea.model;

public class WeChatConfig {
    public String appId;
    public String partnerId;
}
