/*
 * Bottom-anchored dialog that mutes a user in a room, either for 24 hours or permanently. The
 * constructor copies the uid, nickname and room id from the user card. Each option button calls
 * banUser with its ban type, and the request callback either shows a success toast and closes the
 * dialog or shows the server message. If the card data is incomplete the fields keep their
 * defaults, so the option buttons do nothing.
 */
package com.jalvebex.miroro.lite.view.usercard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.widget.dialog.BaseAlertDialog;
import com.jalvebex.miroro.lite.widget.dialog.WindowParams;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import tv.miroro.record.common.widget.textview.DrawableResizeTextView;

/**
 * ClassName BanUserDialog
 * Description 禁言dialog
 */
public class BanUserDialog extends BaseAlertDialog
{

	private TextView cancelView;
	private DrawableResizeTextView ban24View;
	private DrawableResizeTextView foreverBanView;
	private TextView nameView;

	private int banType;
	/**
	 * Stays null when the constructor rejects the card data; the click handlers test this to skip
	 * the request.
	 */
	private String roomId;

	private String nickname = "";
	private long bannedUid;

	public BanUserDialog(Context context, UserCardFullVo userCardFullVo, String roomId)
	{
		super(context, R.style.RecAlertDialog_Bottom);
		// A missing card, missing info, non-positive uid or blank room id only logs an error,
		// leaving bannedUid 0, nickname empty and roomId null.
		if (userCardFullVo == null || userCardFullVo.userCardInfo == null || userCardFullVo.userCardInfo.uid <= 0 || AppUtils.isBlank(roomId))
		{
			AppLogger.errorLog(" banUserDialog  用户信息不全");
		} else
		{
			this.bannedUid = userCardFullVo.userCardInfo.uid;
			this.roomId = roomId;
			nickname = userCardFullVo.userCardInfo.nickname;
		}
	}

	@Override
	protected void onStart()
	{
		Window window = getWindow();
		if (window != null)
		{
			window.setGravity(Gravity.BOTTOM);
		}

		super.onStart();
	}

	@Override
	protected WindowParams createLayoutParams(int screenW, int screenH)
	{
		WindowParams params = new WindowParams();
		// With banType 0 the width is the screen width minus 24 pixels, e.g. 1080 becomes 1056;
		// any other value makes the dialog span the full width.
		if (banType == 0)
		{
			params.setWidth(screenW - 24);
		} else
		{
			params.setWidth(screenW);
		}
		params.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		return params;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup section)
	{
		View v = inflater.inflate(R.layout.common_user_card_ban_dialog, null);
		nameView = v.findViewById(R.id.tv_ban_name); //用户名
		nameView.setText(nickname);
		ban24View = v.findViewById(R.id.tv_ban_24); //禁言24小时
		foreverBanView = v.findViewById(R.id.tv_ban_forever); //永久禁言
		cancelView = v.findViewById(R.id.tv_cancel); //取消
		cancelView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		ban24View.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (roomId == null) return;
				// roomId is parsed as a long here, so it must hold a decimal number; type 1 is
				// sent for the 24-hour mute.
				banUser(Long.valueOf(roomId), bannedUid, nickname, 1);
			}
		});
		foreverBanView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (roomId == null) return;
				// Type 2 is sent for the permanent mute.
				banUser(Long.valueOf(roomId), bannedUid, nickname, 2);
			}
		});

		return v;
	}

	@Override
	protected int getGravity()
	{
		return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	}

	private void banUser(long roomId, long uid, final String nickname, final int banType)
	{
		MiroroApi.banUser(roomId, uid, banType, new DefaultKSHttpCallback()
		{
			@Override
			public void onResultWithData(String responseBodyString, String message, String data)
			{
				// The ban type picks which success string is formatted with the nickname; any
				// other type shows no toast but still dismisses.
				if (banType == 1)
				{
					ToastUtil.showText(String.format(AppUtils.getContext().getString(R.string.common_user_card_ban_24_success), nickname));
				} else if (banType == 2)
				{
					ToastUtil.showText(String.format(AppUtils.getContext().getString(R.string.common_user_card_ban_forever_success), nickname));
				}
				dismiss();
			}

			@Override
			public void onResultWithCode(String responseBodyString, int httpCode, String message)
			{
				// On failure the server message is shown and the dialog stays open, so another
				// option can be chosen.
				ToastUtil.showText(message);
			}
		});
	}

}
