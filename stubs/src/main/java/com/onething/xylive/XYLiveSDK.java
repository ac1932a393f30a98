// Stand-in for onething's XYLiveSDK (P2P live playback, which can't be had here). Its public names
// are not known, so it keeps the ones the code calls: a() starts the SDK, which has nothing to
// start, and a(url) gives the URL to play, here the URL it is given, with no P2P relay.
package com.onething.xylive;

public class XYLiveSDK {

    public static void a() {
    }

    public static String a(String url) {
        return url;
    }
}
