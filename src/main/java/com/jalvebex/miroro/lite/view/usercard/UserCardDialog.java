/*
 * Pops up a profile card for one user and handles the actions on it. showUserCardFrom shows the
 * dialog and binds any cached card, then requests a fresh card and rebinds the views if the dialog
 * is still showing. bindUserCard fills the avatar, counts, subscribe state and ban button, and
 * keeps the card for the report and ban actions. Clicks subscribe or unsubscribe through the API
 * and broadcast a SubscribeEvent, open report or ban dialogs, or go to the home screen. userId and
 * source are set on each show, and userCard on each bind; the click handlers read them.
 */
package com.jalvebex.miroro.lite.view.usercard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.api.cache.UserProfileCache;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.event.SubscribeEvent;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.bean.UserMetaVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.home.HomeActivity;
import com.jalvebex.miroro.lite.widget.dialog.BaseAlertDialog;
import com.jalvebex.miroro.lite.widget.dialog.WindowParams;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import java.util.List;

import tv.miroro.record.common.widget.textview.DrawableResizeTextView;
import tv.miroro.zues.event.EventBus;

public class UserCardDialog extends BaseAlertDialog implements View.OnClickListener
{

    private LinearLayout subscribeLayout;
    private GlideImageView avatarView;
    private ImageView genderView;
    private TextView homeButton, nicknameView, roomView, signatureView, fansView, subscribeCountView, giftView;
    private DrawableResizeTextView reportButton,banButton;
    private LinearLayout detailValueLayout, labelLayout;
    private CheckedTextView subscribeCheck ;
    private ImageView subscribeIcon;
    private RelativeLayout iconLayout;
    /**
     * Zero until showUserCardFrom runs; the subscribe click ignores ids of zero or below.
     */
    private long userId = 0;
    private UserCardFullVo userCard;
    /**
     * Where the card was opened from. A blank value hides the ban button when the card is shown
     * and makes a ban click only dismiss the dialog.
     */
    private String source;

    public UserCardDialog(Context context)
    {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.common_usercard_dialog, parent, false);
        banButton = (DrawableResizeTextView) view.findViewById(R.id.tv_ban);
        reportButton = (DrawableResizeTextView) view.findViewById(R.id.tv_report);
        nicknameView = (TextView) view.findViewById(R.id.tv_user_nickname);
        roomView = (TextView) view.findViewById(R.id.tv_user_room);
        signatureView = (TextView) view.findViewById(R.id.tv_user_signature);
        detailValueLayout = (LinearLayout) view.findViewById(R.id.ll_user_detail_value);
        fansView = (TextView) view.findViewById(R.id.tv_user_fans);
        subscribeCountView = (TextView) view.findViewById(R.id.tv_user_subscribe);
        giftView = (TextView) view.findViewById(R.id.tv_user_gift);
        labelLayout = (LinearLayout) view.findViewById(R.id.ll_user_detail_label);
        subscribeIcon = (ImageView) view.findViewById(R.id.iv_subscribe);
        subscribeCheck = (CheckedTextView) view.findViewById(R.id.tv_subscribe);
        iconLayout = (RelativeLayout) view.findViewById(R.id.rl_user_icon);
        avatarView = (GlideImageView) view.findViewById(R.id.iv_user_icon);
        genderView = (ImageView) view.findViewById(R.id.iv_user_gender);
        homeButton = (TextView) view.findViewById(R.id.tv_home);
        subscribeLayout = (LinearLayout) view.findViewById(R.id.ll_subscribe);
        subscribeLayout.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        banButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        return view;
    }


    @Override
    protected WindowParams createLayoutParams(int width, int height)
    {
        WindowParams params = new WindowParams();
        // The width and height arguments are ignored; only the width is set, from the
        // common_usercard_width dimension.
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.common_usercard_width);
        return params;
    }

    public void showUserCard(long uid) {
        // A null source hides the ban button and makes its click only dismiss the dialog.
        showUserCardFrom(uid,null);
    }

    public void showUserCardFrom(long uid,String andsource){
        show();
        userId = uid;
        source = andsource;
        if(AppUtils.isBlank(source)){
            banButton.setVisibility(View.INVISIBLE);
        }
        // Show the cached card first, then refresh it from the server
        bindUserCard(UserProfileCache.getInstance().loadUserCard(uid));
        // The callback is created with uid, so a successful reply also refreshes the cache before
        // onUserCard runs.
        MiroroApi.getUserCard(uid, source, new UserCardCallback(uid) {
            @Override
            public void onUserCard(UserCardFullVo userCard) {
                // A reply that arrives after the dialog was dismissed is dropped instead of being
                // bound to hidden views.
                if (!isShowing()) return;
                bindUserCard(userCard);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                // A failure only shows the server message as a toast; any cached card stays on
                // screen.
                ToastUtil.showText(message);

            }
        });

    }


    /**
     * Both the cached card and the server reply pass through here, so the card bound last is what
     * the click handlers use.
     */
    private void bindUserCard(UserCardFullVo userCard) {
        // A missing cache entry or a null reply leaves the views and userCard as they were.
        if (userCard == null) return;
        this.userCard = userCard;
        UserVo userInfo = userCard.userCardInfo;
        if(userInfo != null){
            avatarView.loadImage(userInfo.avatar);
            genderView.setSelected(userInfo.isFeMale());
            nicknameView.setText(userInfo.nickname);
            UserMetaVo meta = userInfo.meta;
            // Signature, room, counts, subscribe state and ban button are updated only when meta
            // is present; avatar, gender and nickname need only userInfo.
            if(meta != null){
                String signature = userInfo.signature;
                signatureView.setVisibility(TextUtils.isEmpty(signature) ? View.GONE : View.VISIBLE);
                signatureView.setText(signature);
                long roomId = meta.roomId;
                roomView.setVisibility(roomId <= 0 ? View.GONE : View.VISIBLE);
                // The room text is set even when roomId is zero or below; in that case the view is
                // only hidden.
                roomView.setText(getContext().getString(R.string.common_usercard_room, String.valueOf(roomId)));

                // A count the user listed in hiddenList is shown as the private label instead of
                // its formatted number.
                if(!isFieldHidden(meta.hiddenList, "fansCount")){
                    fansView.setText(AppUtils.formatCount(meta.fansCount));
                }else{
                    fansView.setText(getContext().getString(R.string.common_usercard_private));
                }

                if(!isFieldHidden(meta.hiddenList, "idolsCount")){
                    subscribeCountView.setText(AppUtils.formatCount(meta.idolsCount));
                }else{
                    subscribeCountView.setText(getContext().getString(R.string.common_usercard_private));
                }


                if(!isFieldHidden(meta.hiddenList, "giftPointCount")){
                    giftView.setText(AppUtils.formatCount(meta.giftPointCount));
                }else{
                    giftView.setText(getContext().getString(R.string.common_usercard_private));
                }


                setSubscribed(meta.isSubscribed);

                // The ban button is only offered to managers, and only for users who are not managers themselves
                if(userCard.managerLevel > 0){
                    if(meta.managerLevel == 0){
                        banButton.setVisibility(View.VISIBLE);
                    }else{
                        banButton.setVisibility(View.INVISIBLE);
                    }
                }else{
                    banButton.setVisibility(View.INVISIBLE);
                }
            }

            long uid = userInfo.uid;
            long myId = AppUtils.getLoginUid();
            // The subscribe area is hidden when the card's uid matches the logged-in uid. This
            // step runs even when meta is null.
            subscribeLayout.setVisibility(uid == myId ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isFieldHidden(List<String> hiddenList, String field) {
        // With no hidden fields, every count is shown.
        if (AppUtils.isEmpty(hiddenList)) return false;
        if (hiddenList.contains(field)) return true;
        return false;
    }


    @Override
    public void onClick(View v) {
        if(v==subscribeLayout){
            if(userId<=0) {
                return;
            }
            // The checkbox's current state decides the call: checked means already subscribed, so
            // the press unsubscribes.
            if(subscribeCheck.isChecked()){
                MiroroApi.unsubscribe(null, userId, new DefaultKSHttpCallback() {
                    @Override
                    public void onResultWithData(String responseBodyString, String message, String data) {
                        SubscribeEvent event = new SubscribeEvent(false, userId);
                        // Posted before the showing check, so other screens learn the new state
                        // even if the dialog has closed.
                        EventBus.post(event);
                        if (!isShowing()) {
                            return;
                        }
                        // The checkbox changes only after a successful call, so a failed call
                        // leaves it as it was.
                        setSubscribed(false);
                    }

                    @Override
                    public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                        ToastUtil.showText(message);
                    }
                });
            }else{
                MiroroApi.subscribe(null, userId, new DefaultKSHttpCallback() {
                    @Override
                    public void onResultWithData(String responseBodyString, String message, String data) {
                        SubscribeEvent event = new SubscribeEvent(true, userId);
                        EventBus.post(event);
                        if (!isShowing()) {
                            return;
                        }
                        setSubscribed(true);
                    }

                    @Override
                    public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                        ToastUtil.showText(message);
                    }
                });
            }
        }else if(v == reportButton){
            // Needs a bound card; until one arrives, pressing report does nothing.
            if (userCard != null && userCard.userCardInfo != null){
               dismiss();
               new ReportUserDialog(getContext()).showForUser(userCard.userCardInfo);
            }
        }else if(v == banButton){
            // The dialog is dismissed even when the ban dialog is not opened because the source is
            // blank.
            dismiss();
            if(AppUtils.isBlank(source)){
                return;
            }
            new BanUserDialog(getContext(), userCard,source).show();

        }else if(v == iconLayout){
            // The avatar and home button follow the same path; with no tracked top activity,
            // nothing happens and the dialog stays open.
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if(activity != null){
                dismiss();
                PlayUrlCache.getInstance().setExpireTime(userId);
                Intent intent = new Intent(activity, HomeActivity.class);
                activity.startActivity(intent);
            }
        } else if(v == homeButton) {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if(activity != null){
                dismiss();
                PlayUrlCache.getInstance().setExpireTime(userId);
                Intent intent = new Intent(activity, HomeActivity.class);
                activity.startActivity(intent);
            }
        }
    }


    private void setSubscribed(boolean subscribed){
        updateSubscribeView(subscribed, false);
    }

    private void updateSubscribeView(boolean subscribed, boolean isSelf) {
        // Each view is checked separately, so a call before createContentView has run changes
        // nothing.
        if(subscribeCheck != null) {
            subscribeCheck.setChecked(subscribed);
            subscribeCheck.setText(subscribed ? R.string.common_usercard_subscribed : R.string.common_usercard_subscribe);
        }
        if(subscribeLayout != null) {
            subscribeLayout.setSelected(subscribed);
        }
        if (subscribeIcon != null) {
            // The icon is visible only while not subscribed; the label, checked state and selected
            // state follow the same flag.
            subscribeIcon.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        }
    }

}
