/*
 * The opposing side in a PK: room id, user id, nickname, avatar and PK style.
 */
package com.jalvebex.miroro.lite.bean;

/**
 * 对手房间
 */
public class DanmuOpponentRoomVo
{
	public long pkRoomId;
	public long pkUid;
	public String pkUserNickname;
	public String pkUserAvatar;
	public int pkStyle;
}
