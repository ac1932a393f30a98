/*
 * Reuses ResponseParser.parse for code and message, then replaces mData with a FullRoomInfo only
 * when the code is 0 and data is an object; otherwise mData is null. A missing room or user object
 * leaves those RoomInfo fields as FullRoomInfo creates them.
 */
package com.jalvebex.miroro.parser;

import com.jalvebex.miroro.constants.FullRoomInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;

import org.json.JSONObject;

/**
 * Reads a room answer ({code, data: {room, user}}) into a FullRoomInfo.
 */
public class RoomInfoParser {

    public static ParserRet parse(String sc, JSONObject json) {
        ParserRet ret = ResponseParser.parse(json);
        JSONObject data = json != null ? json.optJSONObject("data") : null;
        if (ret.mRc != 0 || data == null) {
            ret.mData = null;
            return ret;
        }
        JSONObject room = data.optJSONObject("room");
        JSONObject user = data.optJSONObject("user");
        FullRoomInfo info = new FullRoomInfo();
        info.mSc = sc;
        // Writes into the RoomInfo that FullRoomInfo already holds instead of creating one, so
        // mRoominfo must be set by the FullRoomInfo constructor.
        RoomInfo roomInfo = info.mRoominfo;
        if (room != null) {
            roomInfo.mRoomID = room.optString("id");
            roomInfo.mName = room.optString("name");
        }
        if (user != null) {
            roomInfo.mCreatorUID = user.optString("uid");
            roomInfo.mCreatorNickname = user.optString("nickname");
            roomInfo.mCreatorAvatar = user.optString("avatar");
        }
        ret.mData = info;
        return ret;
    }
}
