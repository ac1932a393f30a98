/*
 * A vertical menu whose title and optional web entry come from the ConfigDetail set by setDetail.
 * A tap on either entry builds a new ConfigDetail and hands it to the InteractionInterface. The
 * bet entry is always wired; the web entry passes on the current detail's URL. show, hide and
 * isShowing work through visibility, and hide also stops any running slide.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.lite.R;

/**
 * The room's interaction menu, opened from its bottom-bar icon. Its entries are bar items again:
 * the bet panel, and the interaction's own page when the icon has one.
 */
public class InteractionView extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private View webEntry;
    private ConfigDetail detail;
    private InteractionInterface listener;

    public InteractionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The menu sits at the bottom of the item.
        setGravity(Gravity.BOTTOM);
        inflate(context, R.layout.view_interaction_menu, this);
        titleView = (TextView) findViewById(R.id.tv_interaction_title);
        webEntry = findViewById(R.id.tv_interaction_web);
        findViewById(R.id.tv_interaction_bet).setOnClickListener(this);
        webEntry.setOnClickListener(this);
    }

    public void setInterface(InteractionInterface listener) {
        this.listener = listener;
    }

    public void setDetail(ConfigDetail detail) {
        this.detail = detail;
        titleView.setText(detail == null ? "" : detail.mName);
        // A null detail or an empty URL hides the web entry, so its click branch is only reachable
        // after a detail with a URL was set.
        webEntry.setVisibility(detail == null || TextUtils.isEmpty(detail.mUrl) ? View.GONE : View.VISIBLE);
    }

    /**
     * true slides the shown menu in, false stops the slide.
     */
    public void setAnimate(boolean animate) {
        if (animate) {
            // The animation is loaded fresh on each call and restarts the slide from its
            // beginning.
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_anim));
        } else {
            clearAnimation();
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        clearAnimation();
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener, taps do nothing.
        if (listener == null) {
            return;
        }
        // A new item is built on each tap. The bet entry sends a fixed type with target key
        // "guess"; the web entry sends its own type, an empty target key and the URL of the
        // current detail.
        ConfigDetail item = new ConfigDetail();
        if (v.getId() == R.id.tv_interaction_bet) {
            item.mType = "19";
            item.mTargetKey = "guess";
        } else {
            item.mType = "98";
            item.mTargetKey = "";
            item.mUrl = detail.mUrl;
        }
        listener.onDetailClick(item);
    }

    public interface InteractionInterface {
        void onDetailClick(ConfigDetail detail);
    }
}
