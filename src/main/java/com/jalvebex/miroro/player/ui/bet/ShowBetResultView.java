/*
 * A bottom panel slides in to show a bet subject with two options and how much the user staked.
 * showResult fills the texts only when the in-animation ends, then selects the option that holds
 * the user's stake. selectOption toggles the two option styles and shows either the stake, odds
 * and payout or a no-stake line. hideResult slides the panel out. The resultShown flag is set and
 * cleared only at the ends of the animations, and it gates showing, hiding and key handling.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.lite.R;

import tv.miroro.zues.toolkit.listener.SimpleAnimationListener;

public class ShowBetResultView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set in showResult's animation callback; null until the panel has first been shown.
     */
    private BetData.Option leftOption;
    private BetData.Option rightOption;

    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * True from the end of the slide-in to the end of the slide-out; while sliding in it is still
     * false.
     */
    private boolean resultShown = false;

    private Context context;
    private TextView subjectView;
    private TextView contentLeftView;
    private TextView contentRightView;
    private LinearLayout resultLayout;

    private TextView coinView;
    private TextView winChanceView;
    private TextView winCoinView;
    private TextView noPutCoinView;

    public ShowBetResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initViews();
    }

    public ShowBetResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_bet_get_result, this, true);
        subjectView = (TextView) rootView.findViewById(R.id.tv_subject);
        contentLeftView = (TextView) rootView.findViewById(R.id.tv_content01);
        contentRightView = (TextView) rootView.findViewById(R.id.tv_content02);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.ll_bet_resutl);

        coinView = (TextView) rootView.findViewById(R.id.tv_coin);
        winChanceView = (TextView) rootView.findViewById(R.id.tv_win_chance);
        winCoinView = (TextView) rootView.findViewById(R.id.tv_win_coin);
        noPutCoinView = (TextView) rootView.findViewById(R.id.tv_no_put_coin);

        contentLeftView.setOnClickListener(this);
        contentRightView.setOnClickListener(this);

        // ll_root has no case in onClick, so taps on the panel body are taken by this listener and
        // do nothing.
        rootView.findViewById(R.id.ll_root).setOnClickListener(this);
        rootView.findViewById(R.id.view_bet).setOnClickListener(this);
        // The close button's id comes from another module's R class.
        rootView.findViewById(tv.miroro.hermes.R.id.iv_close).setOnClickListener(this);

        inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_anim);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_anim);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case tv.miroro.hermes.R.id.iv_close:
            case R.id.view_bet:
                // The close button and view_bet both hide the panel.
                hideResult();
                break;
            case R.id.tv_content01:
                selectOption(1);
                break;
            case R.id.tv_content02:
                selectOption(2);
                break;
        }
    }

    public void showResult(BetData.BetDetail detail) {
        // Ignored while already shown, or for a null detail or one with fewer than two options;
        // only the first two options are used.
        if (resultShown || detail == null) {
            return;
        }
        if (detail.options.size() < 2) {
            return;
        }
        inAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Texts are filled when the animation ends, so the panel slides in showing
                // whatever it last displayed.
                resultShown = true;
                subjectView.setText(detail.roomGuessInfo.subject);
                leftOption = detail.options.get(0);
                rightOption = detail.options.get(1);
                contentLeftView.setText(leftOption.optionContent);
                contentRightView.setText(rightOption.optionContent);
                // Opens on the side holding the user's stake, checking left before right; with no
                // stake on either side, left is selected.
                if (leftOption.meta != null && leftOption.meta.currentUserBetCoin > 0) {
                    selectOption(1);
                } else if (rightOption.meta != null && rightOption.meta.currentUserBetCoin > 0) {
                    selectOption(2);
                } else {
                    selectOption(1);
                }
            }
        });

        setVisibility(View.VISIBLE);
        startAnimation(inAnimation);
    }

    public void selectOption(int take) {
        // 2 selects the right option; every other value, including 1, selects the left.
        if (take == 2) {
            contentLeftView.setTextColor(Color.parseColor("#484848"));
            contentLeftView.setBackgroundResource(R.drawable.bg_bet_result_unselect_left);

            contentRightView.setTextColor(Color.parseColor("#FFFFFF"));
            contentRightView.setBackgroundResource(R.drawable.bg_bet_result_select_right);

            if (rightOption != null && rightOption.meta != null && rightOption.meta.currentUserBetCoin > 0) {
                resultLayout.setVisibility(View.VISIBLE);
                noPutCoinView.setVisibility(View.GONE);
                coinView.setText(String.valueOf(rightOption.meta.currentUserBetCoin));
                winChanceView.setText(String.valueOf(rightOption.odds));
                // Payout is odds times stake, truncated to int: odds 2 with a stake of 100 gives
                // 200, and odds 1.5 with a stake of 3 gives 4.
                winCoinView.setText(String.valueOf((int) (rightOption.odds * rightOption.meta.currentUserBetCoin)));
            } else {
                // With no stake on this side, the result row is replaced by the no-stake line.
                noPutCoinView.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
            }
        } else {
            contentLeftView.setTextColor(Color.parseColor("#FFFFFF"));
            contentLeftView.setBackgroundResource(R.drawable.bg_bet_result_select_left);

            contentRightView.setTextColor(Color.parseColor("#484848"));
            contentRightView.setBackgroundResource(R.drawable.bg_bet_result_unselect_right);

            if (leftOption != null && leftOption.meta != null && leftOption.meta.currentUserBetCoin > 0) {
                resultLayout.setVisibility(View.VISIBLE);
                noPutCoinView.setVisibility(View.GONE);
                coinView.setText(String.valueOf(leftOption.meta.currentUserBetCoin));
                winChanceView.setText(String.valueOf(leftOption.odds));
                winCoinView.setText(String.valueOf((int) (leftOption.odds * leftOption.meta.currentUserBetCoin)));
            } else {
                noPutCoinView.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
            }
        }
    }

    public boolean hideResult() {
        // Returns false when the panel is not fully shown, including during the slide-in, so
        // callers know nothing was hidden.
        if (!resultShown) {
            return false;
        }

        outAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Cleared only at the end of the slide-out, so isShowing stays true while hiding,
                // and a second hideResult restarts the out-animation.
                resultShown = false;
                setVisibility(View.GONE);
            }
        });
        startAnimation(outAnimation);
        return true;
    }

    public boolean isShowing() {
        return resultShown;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, hides a shown panel and counts as handled.
        if (!resultShown) {
            return false;
        }
        hideResult();
        return true;
    }
}
