package com.jalvebex.miroro.player.ui.food;

/**
 * How an ad slot is laid out. Heights are px, or px of a 720 px wide screen where the holder
 * scales them (coverHeight, showHeight, designHeight, designMaxHeight).
 */
public class LayoutInfo {
    public int height;
    public boolean smallStyle;
    public boolean showAd = true;
    public float coverHeight;
    public float showHeight;
    public int horizontalMargin;
    public int designHeight;
    public int designMaxHeight;
    public boolean portrait = true;
}
