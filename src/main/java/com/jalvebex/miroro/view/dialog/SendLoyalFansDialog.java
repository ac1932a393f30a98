/*
 * Bottom-anchored confirmation for sending the item named in the title, at a given point cost, to
 * the member mid in a room. newInstance packs mid, point, icon and roomId into the fragment
 * arguments, and onCreate reads them back, so the values survive recreation. createView wires the
 * buttons, and onViewReady fills in the icon and the point text. Confirming does not close the
 * dialog; it only hands point and mid to the listener from setOnSendListener, so the caller
 * decides what happens next. The look button opens a web page for the room.
 */
package com.jalvebex.miroro.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.view.base.BaseDialogFragment;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ImageSize;

/**
 * 送守护弹窗
 */

public class SendLoyalFansDialog extends BaseDialogFragment {
    /**
     * These are restored from the arguments in onCreate; a missing string key yields "" and a
     * missing point yields 0.
     */
    private String mid;
    private String icon;
    private int point;
    private String roomId;
    private FrescoThumbnailView iconView;
    private TextView pointView;
    private TextView cancelView;
    private TextView sureView;
    private TextView lookView;
    /**
     * Kept only on the instance and not in the arguments, so after the framework recreates the
     * fragment it stays null until it is set again.
     */
    private OnSendListener listener;

    public static SendLoyalFansDialog newInstance(String mid, int point, String icon, String roomId) {
        SendLoyalFansDialog sendLoyalFansDialog = new SendLoyalFansDialog();
        Bundle args = new Bundle();
        args.putString("mid", mid);
        args.putInt("point", point);
        args.putString("icon", icon);
        args.putString("roomId", roomId);
        sendLoyalFansDialog.setArguments(args);
        return sendLoyalFansDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, so it happens in onCreate rather than in
        // a later callback.
        setStyle(STYLE_NO_TITLE, R.style.gaea_alert_dialog);
        Bundle b = getArguments();
        // Without an arguments bundle, the strings stay null and point stays 0.
        if (b != null) {
            mid = b.getString("mid", "");
            point = b.getInt("point");
            icon = b.getString("icon", "");
            roomId = b.getString("roomId", "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width, pinned to the bottom edge, with the share dialog's window animation.
        setWindowAttributes(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.share_dialog_animation);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_send_loyalfans, container, false);
        TextView tvTitle = view.findViewById(tv.miroro.poseidon.R.id.tv_title);
        // Parsed as HTML, so any markup in the string resource is rendered rather than shown
        // literally.
        tvTitle.setText(Html.fromHtml(activity.getString(R.string.send_loyalfans)));
        RelativeLayout topLayout = view.findViewById(tv.miroro.hades.R.id.rl_top);
        // A tap on the rl_top layout also closes the dialog.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        pointView = view.findViewById(R.id.tv_point);
        cancelView = view.findViewById(R.id.tv_cancel);
        sureView = view.findViewById(R.id.tv_sure);
        iconView = view.findViewById(R.id.iv_icon);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no listener is set; otherwise it passes the point cost and mid
                // as the uid.
                if (listener != null) {
                    listener.onSend(point, mid);
                }
            }
        });
        lookView = view.findViewById(R.id.tv_look);
        lookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing for an empty roomId. Otherwise it appends the room to URL 27; for
                // example, roomId "123" yields that URL followed by "?roomId=123".
                if (!TextUtils.isEmpty(roomId)) {
                    final StringBuilder sb = new StringBuilder(AgreementUrls.getUrl(27));
                    sb.append("?roomId=").append(roomId);
                    Router2.openWeb(activity, sb.toString(),"");
                }
            }
        });
        return view;
    }

    @Override
    public void onViewReady(View view) {
        // Uses the views found in createView. It loads the icon at icon preset size, with
        // default_gift as the fallback drawable.
        iconView.loadImage(icon, R.drawable.default_gift, ImageSize.Preset.ICON, ImageSize.Preset.ICON);
        // The point value fills the format placeholder of send_loyalfans3; for example, point 100
        // puts 100 into that text.
        pointView.setText(String.format(activity.getString(R.string.send_loyalfans3), point));

    }

    public void setOnSendListener(OnSendListener listener) {
        this.listener = listener;
    }

    public interface OnSendListener {
        void onSend(int point, String uid);
    }
}
