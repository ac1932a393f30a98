/*
 * Binds itself to either a LuckyDrawManager or a VoteManager. setData reads the manager's current
 * item and time left, plus the count left for a lucky draw, and records a type the caller can read
 * back. After that the caller pushes new values through updateRemainTime and updateRemainCount. A
 * tap calls open on whichever manager was set.
 */
package com.jalvebex.miroro.player.ui.h5.luckydraw;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.player.ui.h5.model.VoteList;
import com.jalvebex.miroro.player.ui.h5.vote.VoteManager;

import java.util.Locale;

/**
 * One page of the interaction notifier: the icon of a lucky draw (type 1) or vote (type 2) with
 * its time left and, for a lucky draw, the count left. A tap opens its page.
 */
public class LuckydrawNotifier extends LinearLayout implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView timeView;
    private final TextView countView;
    /**
     * Normally only one of these two is set; if both are, a tap goes to the lucky draw.
     */
    private LuckyDrawManager luckyDraw;
    private VoteManager vote;
    private int type;

    public LuckydrawNotifier(Context context) {
        super(context);
        inflate(context, R.layout.widget_luckydraw_notifier, this);
        setOrientation(VERTICAL);
        iconView = (ImageView) findViewById(R.id.iv_luckydraw_icon);
        timeView = (TextView) findViewById(R.id.tv_luckydraw_time);
        countView = (TextView) findViewById(R.id.tv_luckydraw_count);
        setOnClickListener(this);
    }

    public void setData(LuckyDrawManager manager) {
        luckyDraw = manager;
        type = 1;
        // getData returns null when nothing is running, so no icon url is passed and only the
        // placeholder is given.
        bind((VoteList) manager.getData(), manager.getRemainTime(), R.drawable.ic_luckydraw_default);
        updateRemainCount(manager.getRemainCount());
    }

    public void setData(VoteManager manager) {
        vote = manager;
        type = 2;
        bind((VoteList) manager.getData(), manager.getRemainTime(), R.drawable.ic_vote_default);
        // A vote has no count, so its count view is hidden.
        countView.setVisibility(GONE);
    }

    public int getType() {
        return type;
    }

    /**
     * Shown as minutes and seconds, e.g. 95000 ms as 01:35.
     */
    public void updateRemainTime(long remain) {
        // Negative values show as 00:00. Minutes are not capped, so 3725000 ms shows as 62:05.
        // Locale.US keeps the digits ASCII.
        long seconds = Math.max(remain, 0) / 1000;
        timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    public void updateRemainCount(int count) {
        countView.setText(getResources().getString(R.string.luckydraw_remain_count, count));
    }

    private void bind(VoteList item, long remain, int placeholder) {
        ImageLoader.loadImage(iconView, item != null ? item.icon : null, placeholder);
        updateRemainTime(remain);
    }

    @Override
    public void onClick(View v) {
        if (luckyDraw != null) {
            luckyDraw.open();
        } else if (vote != null) {
            vote.open();
        }
    }
}
