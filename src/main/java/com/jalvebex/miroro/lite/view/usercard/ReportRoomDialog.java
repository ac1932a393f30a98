/*
 * Report dialog for a room: showForRoom stores the room and shows the reason list, and choosing a
 * reason opens a confirmation alert naming the room. Confirming closes both dialogs and sends the
 * room key and the chosen value to the report API, then toasts success or the server's message.
 */
package com.jalvebex.miroro.lite.view.usercard;

import android.content.Context;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class ReportRoomDialog extends BaseReportDialog
{
	/**
	 * Set by showForRoom; a reason click does nothing while it is null.
	 */
	private NavListItemVo room;

	public ReportRoomDialog(Context context)
	{
		super(context);
	}

	public void showForRoom(NavListItemVo room)
	{
		this.room = room;
		show();
	}

	@Override
	protected void onItemClick(final int position)
	{
		if (room == null)
		{
			return;
		}
		Context context = getContext();
		SweetAlertDialog dialog = new SweetAlertDialog(context)
				.setCancelClickListener(new SweetAlertDialog.SweetAlertOnClickListener()
				{

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog)
					{
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.SweetAlertOnClickListener()
				{

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog)
					{
						// Both dialogs close before the request is sent, so its result is reported
						// only by toast.
						dismiss();
						sweetAlertDialog.dismissWithAnimation();
						MiroroApi.reportRoom(room.targetKey, String.valueOf(position), new DefaultKSHttpCallback()
						{
							@Override
							public void onResultWithData(String responseBodyString, String message, String data)
							{
								ToastUtil.showResText(R.string.common_report_success);
							}

							@Override
							public void onResultWithCode(String responseBodyString, int httpCode, String message)
							{
								ToastUtil.showText(message);
								AppLogger.logValue("ReportRoomDialog", "onFailure : " + responseBodyString);

							}
						});
					}
				})
				.setCancelText(context.getString(R.string.alert_dialog_cancel))
				.setConfirmText(context.getString(R.string.alert_dialog_ok))
				.setContentText(context.getString(R.string.alert_dialog_report_room, room.name));
		// The alert is as wide as the screen minus the horizontal margin on each side, e.g. 1080
		// minus 2 × 32 gives 1016 pixels; height wraps the content.
		dialog.getWindow().setLayout(DisplayUtils.getScreenSize(context).x -
				context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	@Override
	protected int getValuesResId()
	{
		return R.array.common_report_item_room_value;
	}

	@Override
	protected int getItemsResId()
	{
		return R.array.common_report_room_item;
	}
}
