// Stand-in for ShareSDK (share service that can't be had here): hands out the stand-in Platform of
// a name.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return name == null || name.isEmpty() ? null : new Platform(name);
    }
}
