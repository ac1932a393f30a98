/*
 * Builds ShareInfo payloads for a room or a user profile and hands them to ShareLauncher. A room
 * is shared as type "1" and a profile as type "5", each with the matching id as targetId.
 */
package com.jalvebex.miroro.lite.view.main.danmu2;

import android.content.Context;

import com.jalvebex.miroro.constants.FullRoomInfo;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.utils.ShareLauncher;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.RoomFullVo;
import com.jalvebex.miroro.lite.bean.SpaceDetailVo;
import com.jalvebex.miroro.lite.support.BeanConverter;
import com.jalvebex.miroro.lite.utils.AppUtils;

import tv.miroro.hades.model.ShareInfo;

public class ShareHelper {
	//分享房间
	public static void shareRoom(Context context, RoomFullVo data){
		// The room bean is converted to FullRoomInfo first, and its mRoominfo supplies the avatar,
		// creator nickname, name and room id.
		if (context == null || data == null || data.room == null) {
			return;
		}
		FullRoomInfo fullRoomInfo = BeanConverter.toFullRoomInfo(String.valueOf(data.room.id), data);
		if(fullRoomInfo==null)return;
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.thumbnail = fullRoomInfo.mRoominfo.mCreatorAvatar;
		shareInfo.title = String.format(AppUtils.getContext().getString(R.string.share_room_title),fullRoomInfo.mRoominfo.mCreatorNickname);
		shareInfo.content = fullRoomInfo.mRoominfo.mName;
		shareInfo.type = "1";
		shareInfo.targetId = fullRoomInfo.mRoominfo.mRoomID;
		shareInfo.showExtra=false;
		// Room shares set source "2" and hide extra options, and they pass no extra query string.
		shareInfo.source= "2";
		ShareLauncher.share(context,"1",fullRoomInfo.mRoominfo.mRoomID,shareInfo,null,false);
	}

	//分享用户主页
	public static void shareProfile(Context context, SpaceDetailVo rep){
		// Unlike shareRoom, context is not checked here and is used directly to load strings.
		if (rep == null || rep.user == null)return;
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.title = String.format(context.getString(R.string.share_profile_title),rep.user.nickname);
		shareInfo.content = rep.user.signature;
		// An empty signature falls back to the share_profile_content string.
		if(tv.miroro.zues.utils.AppUtils.isEmpty(shareInfo.content)){
			shareInfo.content= context.getString(R.string.share_profile_content);
		}
		shareInfo.thumbnail = rep.user.avatar;
		shareInfo.type = "5";
		shareInfo.targetId = String.valueOf(rep.user.uid);
		// Profile shares attach a query built from key "_fromView" with value "22".
		String fromView= QueryParser.build("_fromView", "22");
		ShareLauncher.share(context,"5",String.valueOf(rep.user.uid),shareInfo,fromView,false);
	}
}
