package com.jalvebex.miroro.player.ui.h5.model;

/**
 * An interaction item of the room: type 1 starts a bet poll at pollUrl, 2 opens the result page at
 * url, -1000 marks the bet as ended.
 */
public class H5Item {
    public int type;
    public String pollUrl;
    public String url;
}
