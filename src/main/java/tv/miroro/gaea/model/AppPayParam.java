package tv.miroro.gaea.model;

/**
 * The app as the pay server knows it.
 */
public class AppPayParam {
    public String appId;
    public String channel;
    public String appName;
    public String version;
    public String platform;
}
