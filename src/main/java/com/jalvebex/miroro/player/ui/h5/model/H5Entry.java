package com.jalvebex.miroro.player.ui.h5.model;

/**
 * An entry of the room's red packet list.
 */
public class H5Entry extends H5Event {
    public String key;
    public String icon;
    public int count;
}
