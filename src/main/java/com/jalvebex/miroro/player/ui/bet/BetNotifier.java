package com.jalvebex.miroro.player.ui.bet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.lite.R;

import tv.miroro.zues.utils.AppUtils;

/**
 * The bet page of the room's notifier: the first running bet and its two options.
 */
public class BetNotifier extends LinearLayout {

    private TextView subjectView;
    private TextView optionsView;

    public BetNotifier(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_bet_notifier, this, true);
        subjectView = (TextView) findViewById(R.id.tv_bet_notifier_subject);
        optionsView = (TextView) findViewById(R.id.tv_bet_notifier_options);
    }

    /**
     * The poller's details hold only bets with guess info and at least two options.
     */
    public void setData(BetResultPoller poller) {
        BetData data = poller == null ? null : poller.getData();
        if (data == null || AppUtils.isEmpty(data.guessDetailList)) {
            subjectView.setText("");
            optionsView.setText("");
            return;
        }
        BetData.BetDetail detail = data.guessDetailList.get(0);
        subjectView.setText(detail.roomGuessInfo.subject);
        optionsView.setText(getContext().getString(R.string.bet_notifier_options,
                detail.options.get(0).optionContent, detail.options.get(1).optionContent));
    }
}
