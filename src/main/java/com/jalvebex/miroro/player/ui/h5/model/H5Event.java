package com.jalvebex.miroro.player.ui.h5.model;

import com.jalvebex.miroro.constants.H5Positon;

/**
 * An H5 overlay to show in the room: the page at url, shown after delaySeconds (or delay ms),
 * sized by the position of the current orientation or full screen. h5Type 0 always shows, 2 unless
 * its id is blocked.
 */
public class H5Event extends H5Item {
    public int h5Type;
    public String id;
    public long delaySeconds;
    public long delay;
    public int source;
    public int cancelable;
    public int showTitleBar;
    public int fullScreen;
    public String tag;
    public String extra;
    public H5Positon landscapePosition;
    public H5Positon portraitPosition;
}
