package com.jalvebex.miroro.constants;

/**
 * Size of an H5 overlay in percent of the container; mAspectRadio (width / height * 100) gives
 * the width from the height when mWidth is 0.
 */
public class H5Positon {
    public int mWidth;
    public int mHeight;
    public int mAspectRadio;
}
