/*
 * Plain holder of a room's id, name and creator's id, nickname and avatar.
 */
package com.jalvebex.miroro.constants;

public class RoomInfo {
    public String mRoomID;
    public String mName;
    public String mCreatorUID;
    public String mCreatorNickname;
    public String mCreatorAvatar;
}
