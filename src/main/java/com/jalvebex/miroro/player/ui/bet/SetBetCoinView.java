package com.jalvebex.miroro.player.ui.bet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.lite.R;

/**
 * Bottom panel for staking on one option of an open bet: the bet, the chosen option with its odds
 * and the user's coins. The "?" asks for the coin introduction.
 */
public class SetBetCoinView extends RelativeLayout implements View.OnClickListener {

    private BetResultPoller betController;
    private OnQuestionClickListener questionListener;

    private TextView subjectView;
    private TextView optionView;
    private TextView oddsView;
    private TextView coinView;

    public SetBetCoinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetBetCoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_set_bet_coin, this, true);
        subjectView = (TextView) rootView.findViewById(R.id.tv_setbet_subject);
        optionView = (TextView) rootView.findViewById(R.id.tv_setbet_option);
        oddsView = (TextView) rootView.findViewById(R.id.tv_setbet_odds);
        coinView = (TextView) rootView.findViewById(R.id.tv_setbet_coin);
        rootView.findViewById(R.id.iv_setbet_question).setOnClickListener(this);
        // Taps inside the panel stay in it
        rootView.setOnClickListener(this);
    }

    public void setBetController(BetResultPoller betController) {
        this.betController = betController;
    }

    public void setClickQuestion(OnQuestionClickListener listener) {
        this.questionListener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * chosenSide is the index of the option staked on, otherSide the one it is set against. The
     * tree has no request that places a stake, so guessId and roomId are not sent anywhere.
     */
    public void show(BetData.BetDetail detail, int chosenSide, int otherSide, long userCoin, String guessId, String roomId) {
        if (detail == null || detail.roomGuessInfo == null || detail.options == null
                || detail.options.size() <= Math.max(chosenSide, otherSide)) {
            return;
        }
        BetData.Option chosen = detail.options.get(chosenSide);
        BetData.Option other = detail.options.get(otherSide);
        subjectView.setText(detail.roomGuessInfo.subject);
        optionView.setText(getContext().getString(R.string.bet_set_coin_option, chosen.optionContent, other.optionContent));
        oddsView.setText(getContext().getString(R.string.bet_odds, chosen.odds));
        coinView.setText(getContext().getString(R.string.bet_set_coin_balance, String.valueOf(userCoin)));
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setbet_question && questionListener != null) {
            questionListener.onQuestionClick();
        }
    }

    public interface OnQuestionClickListener {
        void onQuestionClick();
    }
}
