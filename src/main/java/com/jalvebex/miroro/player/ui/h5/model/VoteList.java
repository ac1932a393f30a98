package com.jalvebex.miroro.player.ui.h5.model;

/**
 * A vote or lucky draw of the room; times in ms, count is what is left to give.
 */
public class VoteList extends H5Event {
    public String key;
    public String icon;
    public String title;
    public long endTime;
    public long currentTime;
    public int count;
}
