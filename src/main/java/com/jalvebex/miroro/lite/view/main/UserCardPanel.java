/*
 * Shows a card for one user in a view that is inflated from a ViewStub only when first needed.
 * bind finds the stub, setUserCard stores the data, and hideBetFragment fills and shows the card
 * once per binding, while unbind hides it, stops the bouncing tip icon and resets the shown flag.
 * The tip icon bounces in a loop that keeps restarting only while its AnimatorSet is the one held
 * in offlineAnimator. Clicks send a subscribe request and refresh the button on success, hide the
 * card, or start HomeActivity from the current activity for the card's uid.
 */
package com.jalvebex.miroro.lite.view.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.bean.UserCardFullVo;
import com.jalvebex.miroro.lite.bean.UserMetaVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.device.DeviceStatReporter;
import com.jalvebex.miroro.lite.view.home.HomeActivity;
import com.jalvebex.miroro.lite.widget.animation.AnimationEndAdapter;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

public class UserCardPanel extends MainSubView implements View.OnClickListener {
    private ViewStub offlineStub;
    private ConstraintLayout offlineLayout;
    private GlideImageView bgImage2;
    private GlideImageView userIcon;
    private ImageView genderIcon;
    private TextView nickNameText;
    private TextView roomText;
    private TextView fansText;
    private TextView introText;
    private LinearLayout subscribeLayout;
    private ImageView subscribeIcon;
    private TextView subscribeText;
    private ImageButton closeButton;
    private ImageView tipIcon;
    private TextView homeButton;

    /**
     * Also serves as the identity check for looping: the end listener restarts a set only while it
     * is still held here.
     */
    private AnimatorSet offlineAnimator;

    private UserCardFullVo userCard;
    /**
     * Set by hideBetFragment after binding and cleared only by unbind.
     */
    private boolean shown = false;

    protected UserCardPanel(MainFragment host) {
        super(host);
    }

    @Override
    protected void bind(MainSubContentView contentView, View view) {
        super.bind(contentView, view);
        // The stub is looked up again on each bind; inflateViews nulls it after inflating.
        offlineStub = (ViewStub) view.findViewById(R.id.vs_recommend);
    }

    @Override
    protected void unbind(View view) {
        super.unbind(view);
        if (offlineLayout != null) {
            offlineLayout.setVisibility(View.GONE);
        }
        if (offlineAnimator != null) {
            // The field is cleared before cancel because AnimatorSet.cancel calls onAnimationEnd.
            // The loop listener then sees a different set and does not restart.
            AnimatorSet animator = offlineAnimator;
            offlineAnimator = null;
            animator.cancel();
        }
        shown = false;
    }

    /**
     * Inflates the stub the first time; later calls search itemView instead. Each call builds and
     * starts a new bounce set, and any older set stops looping after its current run because it no
     * longer matches offlineAnimator.
     */
    private boolean inflateViews() {
        View root = itemView;
        if (offlineStub != null) {
            root = offlineStub.inflate();
            offlineStub = null;
        }
        if (root == null) {
            return false;
        }

        offlineLayout = (ConstraintLayout) root.findViewById(R.id.view_recommend);
        bgImage2 = (GlideImageView) root.findViewById(R.id.iv_offline_bg);
        userIcon = (GlideImageView) root.findViewById(R.id.iv_offline_user_icon);
        genderIcon = (ImageView) root.findViewById(R.id.iv_offline_user_gender);
        nickNameText = (TextView) root.findViewById(R.id.tv_offline_nick_name);
        roomText = (TextView) root.findViewById(R.id.tv_offline_user_room);
        fansText = (TextView) root.findViewById(R.id.tv_offline_user_fans);
        introText = (TextView) root.findViewById(R.id.tv_offline_intro);
        subscribeLayout = (LinearLayout) root.findViewById(R.id.ll_offline_subscribe);
        homeButton = (TextView) root.findViewById(R.id.tv_home);
        subscribeIcon = (ImageView) root.findViewById(R.id.iv_offline_subscribe);
        subscribeText = (TextView) root.findViewById(R.id.tv_offline_subscribe);
        closeButton = (ImageButton) root.findViewById(R.id.btn_offline_close);
        tipIcon = (ImageView) root.findViewById(R.id.iv_offline_tip);
        // One bounce is 12 dp down and back, 500 ms each way.
        ObjectAnimator translateUp = ObjectAnimator.ofFloat(tipIcon, "translationY", 0, DensityUtils.dpToPx(12));
        translateUp.setDuration(500);
        ObjectAnimator translateDown = ObjectAnimator.ofFloat(tipIcon, "translationY", DensityUtils.dpToPx(12), 0);
        translateDown.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(translateUp, translateDown);
        animatorSet.addListener(new AnimationEndAdapter<AnimatorSet>(animatorSet) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Repeat the bounce after a short pause.
                AnimatorSet holder = animatorRef.get();
                if (holder != null && holder == offlineAnimator) {
                    // The delay applies only to restarts, so after the first run each cycle is a
                    // 1000 ms pause followed by 1000 ms of movement.
                    holder.setStartDelay(1000);
                    holder.start();
                }
            }
        });
        offlineAnimator = animatorSet;
        animatorSet.start();
        closeButton.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        return true;
    }

    public void ensureH5Container() {
        // No-op.
    }

    public boolean ensureViews() {
        return shown;
    }

    public void release() {
    }

    /**
     * Returns the previous shown value. Binding happens only when not yet shown and a card is set,
     * so with no card shown stays false and a later call tries again.
     */
    public boolean hideBetFragment() {
        final boolean wasShown = shown;
        if (!shown && userCard != null) {
            bindUserCard();
            shown = true;
        }
        return wasShown;
    }

    private void bindUserCard() {
        if (userCard == null || !inflateViews()) {
            return;
        }

        offlineLayout.setVisibility(View.VISIBLE);
        Context context = offlineLayout.getContext();
        final UserVo userCardInfo = userCard.userCardInfo;
        if (userCardInfo != null) {
            userIcon.loadImage(userCardInfo.avatar);
            genderIcon.setSelected(userCardInfo.isFeMale());
            nickNameText.setText(userCardInfo.nickname);
            introText.setText(userCardInfo.signature);
            UserMetaVo meta = userCardInfo.meta;
            if (meta != null) {
                fansText.setText(context.getString(R.string.common_usercard_fans_num,
                        AppUtils.formatCount(meta.fansCount)));
            }
            // The room line is set even when meta is null, which leaves the fans text untouched.
            roomText.setText(context.getString(R.string.common_usercard_room, String.valueOf(userCardInfo.getRoomId())));
        }

        // The background cover comes from navItem, not from the card.
        if (navItem.getDefaultCover() != null) {
            bgImage2.loadImageSized(navItem.getDefaultCover(), 20, 1);
        }
        updateSubscribeState();
    }

    private void updateSubscribeState() {
        if (userCard == null || userCard.userCardInfo == null) {
            return;
        }

        boolean subscribed = userCard.userCardInfo.isSubscribe();
        // The selected state of the layout is also what onClick checks to ignore taps once
        // subscribed.
        subscribeLayout.setSelected(subscribed);
        subscribeIcon.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        subscribeText.setText(subscribed ? R.string.common_usercard_subscribed
                : R.string.common_usercard_subscribe);

    }

    @Override
    public void onClick(View v) {
        if (v == subscribeLayout) {
            if (subscribeLayout.isSelected()) {
                return;
            }

            if (userCard == null || userCard.userCardInfo == null){
                return;
            }
            final UserVo user = userCard.userCardInfo;
            long roomId = user.getRoomId();
            // A negative room ID sends no request.
            if (roomId < 0) {
                return;
            }
            MiroroApi.subscribe(String.valueOf(roomId), user.uid, new DefaultKSHttpCallback() {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data) {
                    // On success the flag is set on the same UserVo the card holds, then the
                    // button is refreshed. A failure is ignored and the layout stays unselected,
                    // so the tap can be repeated.
                    if (user.meta != null) {
                        user.meta.isSubscribed = true;
                    }
                    updateSubscribeState();
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                }
            });
        } else if (v == closeButton) {
            DeviceStatReporter.reportClose();
            // Closing only hides the layout; shown stays true, so hideBetFragment will not bind
            // again until after unbind.
            if (offlineLayout != null) {
                offlineLayout.setVisibility(View.GONE);
            }
        } else if (v == homeButton) {
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity != null && userCard != null && userCard.userCardInfo != null) {
                long uid = userCard.userCardInfo.uid;
                // Only a positive uid leads to the expire-time call and the HomeActivity launch.
                if (uid > 0) {
                    PlayUrlCache.getInstance().setExpireTime(uid);
                    activity.startActivity(new Intent(activity, HomeActivity.class));
                }
            }
        }
    }

    /**
     * Only stores the card; nothing is rebound until hideBetFragment runs with shown false.
     */
    public void setUserCard(UserCardFullVo card) {
        this.userCard = card;
    }

    public void setListener(MainSubItemView listener) {
        // No-op.
    }

}
