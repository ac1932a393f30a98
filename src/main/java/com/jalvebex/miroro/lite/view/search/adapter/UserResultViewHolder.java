/*
 * Shows one user row in the search results: an avatar, a live indicator, name, gender, a room or
 * user id, fans, and a subscribe button. bindData sets every part from the item's meta. When the
 * user is live, it also starts an endless pulse on the ring around the avatar. That animation is
 * kept in the animatorSet field, and stopPulse must run before a rebind, so that a recycled holder
 * never keeps pulsing for an offline user or stacks two loops.
 */
package com.jalvebex.miroro.lite.view.search.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.animation.ViewAnimationHelper;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

public class UserResultViewHolder extends CommonRecyclerViewAdapter.CommonViewHolder
{

    private RelativeLayout topLayout;
    private FrameLayout coverLayout;
    private GlideImageView image;
    private ImageView annulus;
    private ImageView online;
    private TextView nickname;
    private ImageView gender;
    private TextView roomId;
    private TextView fans;
    private LinearLayout subscribeLayout;
    private ImageView subscribeIcon;
    private TextView subscribeText;

    public UserResultViewHolder(View v, OnItemClickListener listener) {
        super(v, listener, null);

        coverLayout = (FrameLayout) v.findViewById(R.id.fl_cover);
        image = (GlideImageView) v.findViewById(R.id.iv_image);
        annulus = (ImageView) v.findViewById(R.id.iv_annulus);
        online = (ImageView) v.findViewById(R.id.iv_online);

        topLayout = (RelativeLayout) v.findViewById(R.id.rl_top);
        nickname = (TextView) v.findViewById(R.id.tv_nickname);
        gender = (ImageView) v.findViewById(R.id.iv_gender);
        roomId = (TextView) v.findViewById(R.id.tv_roomid);
        fans = (TextView) v.findViewById(R.id.tv_fans);

        subscribeLayout = (LinearLayout) v.findViewById(R.id.ll_subscribe);
        subscribeIcon = (ImageView) v.findViewById(R.id.iv_subscribe);
        subscribeText = (TextView) v.findViewById(R.id.tv_subscribe);

        // Only the subscribe area is passed to bindClickViews. A click there goes through whatever
        // handling the base holder gives it.
        bindClickViews(new int[]{R.id.ll_subscribe});
    }

    public void bindData(Object o) {

        if (o == null) {
            return;
        }

        if (!(o instanceof NavListItemVo)) {
            return;
        }

        NavListItemVo vo = (NavListItemVo) o;

        NavListItemMetaVo meta = vo.meta;

        // When the object is null, the wrong type, or has no meta, the holder returns before
        // stopPulse. It keeps its old content, and any running pulse keeps going.
        if (meta == null) {
            return;
        }

        // Any loop left from the item this holder showed before is cancelled before the live state
        // is decided.
        stopPulse();
        if (meta.live) {
            online.setVisibility(View.VISIBLE);
            annulus.setVisibility(View.VISIBLE);
            image.setBorderColor(Color.parseColor("#FF537B"));
            startPulse(annulus);
        } else {
            online.setVisibility(View.GONE);
            annulus.setVisibility(View.GONE);
            image.setBorderColor(Color.parseColor("#99FFFFFF"));
        }

        if (vo.isSubscribed) {
            subscribeIcon.setVisibility(View.GONE);
            // Disabling the layout keeps an already subscribed row from taking subscribe taps, and
            // the icon is hidden.
            subscribeLayout.setEnabled(false);
            subscribeText.setText(R.string.common_usercard_subscribed);
            subscribeText.setTextColor(Color.parseColor("#99ffffff"));
            subscribeLayout.setBackgroundResource(R.drawable.search_item_subscribed_bg);
        } else {
            subscribeIcon.setVisibility(View.VISIBLE);
            subscribeLayout.setEnabled(true);
            subscribeText.setText(R.string.common_usercard_subscribe);
            subscribeText.setTextColor(AppUtils.getContext().getResources().getColor(R.color.white));
            subscribeLayout.setBackgroundResource(R.drawable.search_item_no_subscribed_bg);
        }

        // Any gender other than exactly "male", including null, shows the female icon.
        if ("male".equals(meta.gender)) {
            gender.setImageResource(R.drawable.search_male_big);
        } else {
            gender.setImageResource(R.drawable.search_female_big);
        }

        // A roomId of 0 means the row shows the uid instead and hides the fans count. Otherwise it
        // shows the room id and the formatted subscriber count.
        if (meta.roomId == 0) {
            roomId.setText(AppUtils.getContext().getString(R.string.search_uid, String.valueOf(meta.uid)));
            fans.setVisibility(View.GONE);
        } else {
            fans.setVisibility(View.VISIBLE);
            roomId.setText(AppUtils.getContext().getString(R.string.search_room_id, String.valueOf(meta.roomId)));
            fans.setText(AppUtils.getContext().getString(R.string.search_fans, AppUtils.formatCount(meta.subscriberCount)));
        }
        nickname.setText(vo.name);
        image.loadImage(vo.cover);

    }

    /**
     * The listeners are removed before cancel, because cancel fires onAnimationEnd, and the
     * listener would then start a new cycle. Setting the field to null makes later calls a no-op.
     */
    private void stopPulse() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * This is the pulse cycle now running, or null. Each cycle replaces it with a fresh set.
     */
    private AnimatorSet animatorSet = null;

    // Scales the ring up while fading it out, then restarts itself so the pulse loops
    private void startPulse(final View view) {
        // The ring is reset to full opacity and normal scale, so every cycle starts from the same
        // point, even after one is cut off partway.
        ViewAnimationHelper.setAlpha(view, 1);
        ViewAnimationHelper.setScaleX(view, 1);
        ViewAnimationHelper.setScaleY(view, 1);

        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f);
        oa1.setDuration(1000);
        oa2.setDuration(1000);
        oa3.setDuration(1000);
        oa1.setInterpolator(new LinearInterpolator());
        oa2.setInterpolator(new LinearInterpolator());
        oa3.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(oa1, oa2, oa3);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The next cycle is started from the end callback, not by nesting calls, so the
                // stack does not grow. Each cycle lasts 1000 ms.
                startPulse(view);
            }
        });
        animatorSet.start();

    }
}
