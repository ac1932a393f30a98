package com.jalvebex.miroro.constants;

/**
 * One entry of a server list (room, page, ad), as ResponseParser builds it from a nav or ad item.
 */
public class ListItem {
    public String mType;
    public String mName;
    public String mDesc;
    public String mTargetKey;
    public String mCover;
    public String mUrl;
    /**
     * The item's style number as text; "32" is the ad strip.
     */
    public String mDisplayStyle;
    public int mLiveType;
    public int mPackStyle;
    public String mPackIcon;
    /**
     * 0 keeps a bottom H5 banner hidden until the gift panel opens; -1 when the server sent none.
     */
    public int mAutoDisplay = -1;
    public boolean mShowClose;
    public String borderImage;
    public AdExtraInfo mAdExtraInfo;

    /**
     * Ad size and corner tag, null for items without meta.
     */
    public static class AdExtraInfo {
        /**
         * 1 top left, 2 top right, 3 bottom right, 4 bottom left.
         */
        public int mDisplayTagLocation;
        public String mDisplayTag;
        public String mDisplayTagColor;
        public String mDisplayTagBackground;
        /**
         * 1 image, 2 gif, 7 web page (mCover is then its URL).
         */
        public int mAdvertType;
        public int mWidth;
        public int mHeight;
    }
}
