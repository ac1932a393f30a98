package com.jalvebex.miroro.constants;

/**
 * A bottom-bar icon of the room: type "19" with a target key names a built-in panel, "94" a red
 * packet, "98"/"99" a web page at mUrl.
 */
public class ConfigDetail {
    public String mType;
    public String mTargetKey;
    public String mName;
    public String mCover;
    public String mUrl;
}
