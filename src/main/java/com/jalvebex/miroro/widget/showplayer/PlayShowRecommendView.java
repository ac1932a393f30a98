/*
 * End-of-broadcast card laid out below the status bar, with a subscribe button and other controls.
 * A tap on the subscribe view sends a subscribe request for roomInfo's creator and, on a zero
 * result code, switches the button to a disabled subscribed state. Taps on the close button and
 * the user room view go to the RecommendClickListener. The context field is cleared on detach and
 * restored on attach, and each network callback checks attachment before using it.
 */
package com.jalvebex.miroro.widget.showplayer;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.lite.R;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.SystemBarUtils;
import tv.miroro.zues.widget.span.RichText;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 直播结束推荐
 */
public class PlayShowRecommendView extends RelativeLayout implements View.OnClickListener {
    protected Context context;
    private RoomInfo roomInfo;
    private FrescoThumbnailView headView;
    private FrescoThumbnailView backgroundView;
    private TextView nicknameView;
    private TextView roomIdView;
    private TextView fansCountView;
    private TextView subscribeView;
    private TextView userRoomView;
    private ArrayList<ListItem> items;
    private LinearLayout recommendLayout;
    private LinearLayout detailLayout;
    private LinearLayout endLayout;
    private RecommendClickListener clickListener;
    private ImageView closeButton;

    public PlayShowRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        int statusBarHeight = SystemBarUtils.getStatusBarHeight(this.context);
        LayoutInflater.from(this.context).inflate(R.layout.view_playshow_recommend, this, true);
        headView = findViewById(R.id.iv_head);
        backgroundView = findViewById(R.id.iv_audio_all_bg);
        nicknameView = findViewById(R.id.tv_nickname);
        roomIdView = findViewById(R.id.tv_roomid);
        fansCountView = findViewById(R.id.tv_fans_count);
        subscribeView = findViewById(R.id.tv_subscribe);
        userRoomView = findViewById(R.id.tv_userroom);
        recommendLayout = findViewById(R.id.ll_recommend);
        recommendLayout.setVisibility(GONE);
        detailLayout = findViewById(R.id.ll_recommend_detail);
        endLayout = findViewById(R.id.ll_endView);
        closeButton = findViewById(tv.miroro.hermes.R.id.iv_close);
        closeButton.setOnClickListener(this);
        subscribeView.setOnClickListener(this);
        userRoomView.setOnClickListener(this);
        // With a 24 px status bar, the close button and end layout both get a 24 px top margin so
        // they sit below it, while a zero height leaves the layout margins unchanged. The casts
        // assume both views sit in a RelativeLayout.
        if (statusBarHeight > 0) {
            LayoutParams closeParams = (LayoutParams) closeButton.getLayoutParams();
            closeParams.topMargin = statusBarHeight;
            closeButton.setLayoutParams(closeParams);

            LayoutParams endParams = (LayoutParams) endLayout.getLayoutParams();
            endParams.topMargin = statusBarHeight;
            endLayout.setLayoutParams(endParams);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the context cleared on detach, so a reattached view can show toasts again.
        context = getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Empties and drops the item list; a later detach finds it null and skips this.
        if (items != null) {
            items.clear();
            items = null;
        }
        context = null;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_subscribe) {
            // With no roomInfo the subscribe tap does nothing.
            if (roomInfo != null) {
                subscribe(roomInfo.mCreatorUID);
            }
        }else{
            // Every other click is passed on with its view when a listener is set, so the listener
            // tells the close and user room taps apart by id.
            if(clickListener != null){
                clickListener.onClicked(v);
            }
        }
    }

    private void subscribe(String creatorUid) {
        AgreementUrls.getInstance().subscribe(new ReportCallback() {
            @Override
            public void onSuccess(String method, JSONObject response) {
                // The reply can arrive after detach, when context is null; a detached view ignores
                // it.
                if (!ViewCompat.isAttachedToWindow(PlayShowRecommendView.this)) {
                    return;
                }
                ParserRet ret = ResponseParser.parse(response);
                // A result code of zero means success; any other code goes to onFailure with the
                // parsed code and message.
                if (ret.mRc == 0) {
                    ToastUtils.show(context, R.string.subscribe_success);
                    RichText richText = new RichText();
                    // Builds a 20 by 20 dp icon followed by three spaces and the already-liked
                    // text, then disables the button so it cannot be tapped again.
                    richText.appendDrawable(context, R.drawable.ic_playshow_subcribed, DisplayUtils.dp2px(context, 20.0F), DisplayUtils.dp2px(context, 20.0F));
                    richText.append("   ").append(context.getResources().getString(R.string.like_already));
                    subscribeView.setText(richText);
                    subscribeView.setClickable(false);
                    subscribeView.setBackgroundResource(R.drawable.bg_playshow_end_subscirbed);
                } else {
                    onFailure(ret.mRc, ret.mMessage);
                }
            }

            @Override
            public void onFailure(int rCode, String rMessage) {
                if (!ViewCompat.isAttachedToWindow(PlayShowRecommendView.this)) {
                    return;
                }
                // A failure without a message falls back to the generic subscribe failure text.
                if (AppUtils.isEmpty(rMessage))
                    rMessage = context.getString(R.string.subscribe_failed);
                ToastUtils.show(context, rMessage);
            }

            @Override
            public void onStart() {

            }
        }, null, creatorUid, "");
    }

    public interface RecommendClickListener{
        void onClicked(View v);
    }
}
