package com.jalvebex.miroro.constants;

/**
 * A room as RoomInfoParser reads it; _sc is the source tag the room was opened with.
 */
public class FullRoomInfo {
    public RoomInfo mRoominfo = new RoomInfo();
    public String mSc;
}
