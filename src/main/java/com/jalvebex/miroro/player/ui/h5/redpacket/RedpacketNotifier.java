/*
 * Builds the icon and a count badge in code and stays hidden until show is called with a positive
 * count. The icon comes from the set RedPacketManager's first packet and the count from the
 * caller, so setManager must come before show. A tap does not open a packet itself; it posts a
 * button event for other code to handle.
 */
package com.jalvebex.miroro.player.ui.h5.redpacket;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.player.ui.button.ButtonUIEvent;
import com.jalvebex.miroro.player.ui.h5.model.H5Entry;

import tv.miroro.zues.event.EventBus;

/**
 * The room's red packet icon with the number of packets; a tap asks the room to open one.
 */
public class RedpacketNotifier extends FrameLayout implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView countView;
    private RedPacketManager manager;

    public RedpacketNotifier(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(10);
        countView.setBackgroundResource(R.drawable.indicator_red);
        countView.setGravity(Gravity.CENTER);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setOnClickListener(this);
        // Hidden from the start, so the first show can fade it in.
        setVisibility(GONE);
    }

    public void setManager(RedPacketManager manager, boolean landscape) {
        this.manager = manager;
    }

    /**
     * Shows the icon of the first packet with the count; a count of 0 hides the view.
     */
    public void show(int count, boolean animate) {
        H5Entry packet = manager != null ? manager.getCurrent() : null;
        // Hidden when the count is 0 or less, or when there is no packet, including when no
        // manager was set.
        if (count <= 0 || packet == null) {
            setVisibility(GONE);
            return;
        }
        ImageLoader.loadImage(iconView, packet.icon, R.drawable.ic_redpacket);
        countView.setText(String.valueOf(count));
        // The badge appears only for two or more packets; a single packet shows the icon alone.
        countView.setVisibility(count > 1 ? VISIBLE : GONE);
        // Fades in only when going from hidden to visible and animate is true.
        if (getVisibility() != VISIBLE && animate) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        EventBus.post(new ButtonUIEvent(6, null));
    }
}
