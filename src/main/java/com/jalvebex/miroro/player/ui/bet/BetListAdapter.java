/*
 * Shows a scrolling list of two-option bets, one row per BetData.BetDetail. The adapter inflates
 * each row and hands it to BetViewHolder, which looks up its views and size and colour values
 * once. On each bind it styles the row from the room bet state and each option's state, fills in
 * option text and coin amounts, and splits a percent bar by coin totals. Clicks on the row, the
 * history button or either option side all go through one handler. That handler passes the clicked
 * view and the bound item to the shared listener.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.view.listener.OnItemClickListener;

import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.RichText;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Binds a list of BetDetail items to bet rows; the list and click listener are held by reference
 * as given, so the list must match what the RecyclerView has been told about.
 */
public class BetListAdapter extends RecyclerView.Adapter {
    private List<BetData.BetDetail> items;
    private OnItemClickListener<BetData.BetDetail> listener;

    BetListAdapter(List<BetData.BetDetail> items, OnItemClickListener<BetData.BetDetail> listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull @Override
    public BetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the RecyclerView adds the row itself
        // while the row still gets layout params from the parent.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_bet_list, parent, false);
        return new BetViewHolder(view, listener);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BetViewHolder rows.
        BetViewHolder betViewHolder = (BetViewHolder) holder;
        betViewHolder.bind(items.get(position));
    }

    @Override public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows rather than failing.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds one bet row's views and per-holder resource values; bind fills them for an item, and
     * onClick forwards taps on the row or its parts.
     */
    static class BetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;

        private TextView title;

        private View topRightView;
        private TextView stateText;
        private TextView historyButton;

        private FrameLayout leftLayout;
        private TextView leftTop;
        private TextView leftBottom;
        private TextView leftWager;

        private View leftPercentLayout;
        private TextView leftPercentText;
        /**
         * Percent-bar drawable chosen in the state switch of bind and applied at the end of bind.
         */
        private int leftBackground;

        private FrameLayout rightLayout;
        private TextView rightTop;
        private TextView rightBottom;
        private TextView rightWager;

        private View rightPercentLayout;
        private TextView rightPercentText;
        /**
         * Right-side counterpart of leftBackground, set in the same switch and applied at the end
         * of bind.
         */
        private int rightBackground;

        private FrescoThumbnailView icon;
        private ImageView leftIcon;
        private ImageView rightIcon;

        private int smallTextSize;
        private int bigTextSize;
        private int coinIconSize;

        private int redColor;
        private int blackColor;

        private BetData.BetDetail bet;
        private OnItemClickListener<BetData.BetDetail> listener;

        // Minimum weight of either percent bar, shared by all holders
        private static float minPercent;

        BetViewHolder(@NonNull View itemView, OnItemClickListener<BetData.BetDetail> listener) {
            super(itemView);

            context = itemView.getContext();
            this.listener = listener;

            title = itemView.findViewById(R.id.tv_name);

            topRightView = itemView.findViewById(R.id.fl_top_right);
            stateText = itemView.findViewById(R.id.tv_bet_state);
            historyButton = itemView.findViewById(R.id.tv_history_btn);

            leftLayout = itemView.findViewById(R.id.fl_left);
            leftTop = itemView.findViewById(R.id.tv_left_top);
            leftBottom = itemView.findViewById(R.id.tv_left_bottom);
            leftWager = itemView.findViewById(R.id.tv_left_wager);
            leftPercentLayout = itemView.findViewById(R.id.fl_left_percent);
            leftPercentText = itemView.findViewById(R.id.tv_left_percent);
            leftIcon = itemView.findViewById(R.id.tv_left_icon);

            rightLayout = itemView.findViewById(R.id.fl_right);
            rightTop = itemView.findViewById(R.id.tv_right_top);
            rightBottom = itemView.findViewById(R.id.tv_right_bottom);
            rightWager = itemView.findViewById(R.id.tv_right_wager);
            rightPercentLayout = itemView.findViewById(R.id.fl_right_percent);
            rightPercentText = itemView.findViewById(R.id.tv_right_percent);
            rightIcon = itemView.findViewById(R.id.tv_right_icon);

            icon = itemView.findViewById(R.id.iv_icon);

            // Text and icon sizes are converted to pixels once per holder so bind and the text
            // builders can reuse them for spans.
            smallTextSize = (int) DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context);
            bigTextSize = (int) DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context);
            coinIconSize = DisplayUtils.dpToPx(context, 16);

            redColor = ContextCompat.getColor(context, R.color.kas_red_n);
            blackColor = ContextCompat.getColor(context, R.color.first_black);

            // All four views share this holder as click handler, so the listener tells them apart
            // by the view it receives.
            itemView.setOnClickListener(this);
            historyButton.setOnClickListener(this);
            leftLayout.setOnClickListener(this);
            rightLayout.setOnClickListener(this);

            // Zero marks the shared value as not yet computed, so only the first holder measures
            // the screen. The value is 5dp divided by the shorter screen side minus 30dp on each
            // side. For example, if the short side is 1080 and dpToPx gives 90 for 30 and 15 for
            // 5, then width = 1080 - 180 = 900 and minPercent = 15 / 900 ≈ 0.0167.
            if (minPercent == 0) {
                Point displaySize = DisplayUtils.getScreenSize(context);
                int width = Math.min(displaySize.x, displaySize.y)
                        - DisplayUtils.dpToPx(context, 30) * 2;
                minPercent = DisplayUtils.dpToPx(context, 5) * 1f / width;
            }
        }

        /**
         * Fills the row for one item. The title, state area and option styling come first, then
         * option texts and wagers, and finally the percent-bar weights.
         */
        void bind(BetData.BetDetail item) {
            // The item is stored before the checks below, so a tap reports this item even when
            // bind returns early.
            bet = item;

            BetData.RoomBetInfo roomBetInfo = item.roomGuessInfo;

            // Without room info, or with fewer than two options, the method returns and leaves
            // every view as it was last bound. Only the first two options are shown.
            if (roomBetInfo == null) return;
            List<BetData.Option> opts = item.options;
            if (AppUtils.isEmpty(opts)) return;
            if (opts.size() < 2) return;
            BetData.Option betLeft = opts.get(0);
            BetData.Option betRight = opts.get(1);

            title.setText(roomBetInfo.subject);

            // States 1 to 3 keep the red and green option styling and differ in the centre icon
            // and in whether the countdown text appears. States 4 to 6 style each side from its
            // option's own state.
            switch (roomBetInfo.state) {
                case 1:
                    topRightView.setVisibility(View.VISIBLE);
                    // The history button and state text take turns: a user who has joined sees the
                    // button, otherwise the countdown.
                    if (item.hasJoinedBet()) {
                        historyButton.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    } else {
                        historyButton.setVisibility(View.GONE);
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText(new RichText(formatSealTime(item),
                                new ForegroundColorSpan(redColor),
                                new AbsoluteSizeSpan(smallTextSize)));
                    }
                    leftLayout.setBackgroundResource(R.drawable.bg_bet_list_red);
                    rightLayout.setBackgroundResource(R.drawable.bg_bet_list_green);
                    icon.loadLocalImage(R.drawable.bet_icon_vs);
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);

                    leftBackground = R.drawable.bg_bet_percent_red;
                    rightBackground = R.drawable.bg_bet_percent_green;
                    break;
                case 2:
                    topRightView.setVisibility(View.VISIBLE);
                    // In state 2 the state text is hidden whether or not the user has joined. Only
                    // the history button may show.
                    if (item.hasJoinedBet()) {
                        historyButton.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    } else {
                        historyButton.setVisibility(View.GONE);
                        stateText.setVisibility(View.GONE);
                    }
                    leftLayout.setBackgroundResource(R.drawable.bg_bet_list_red);
                    rightLayout.setBackgroundResource(R.drawable.bg_bet_list_green);
                    icon.loadLocalImage(R.drawable.bet_icon_stop);
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);

                    leftBackground = R.drawable.bg_bet_percent_red;
                    rightBackground = R.drawable.bg_bet_percent_green;
                    break;
                case 3:
                    topRightView.setVisibility(View.VISIBLE);
                    if (item.hasJoinedBet()) {
                        historyButton.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    } else {
                        historyButton.setVisibility(View.GONE);
                        stateText.setVisibility(View.GONE);
                    }
                    leftLayout.setBackgroundResource(R.drawable.bg_bet_list_red);
                    rightLayout.setBackgroundResource(R.drawable.bg_bet_list_green);
                    icon.loadLocalImage(R.drawable.bet_icon_stop);
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);

                    leftBackground = R.drawable.bg_bet_percent_red;
                    rightBackground = R.drawable.bg_bet_percent_green;
                    break;
                case 4:
                case 5:
                case 6:
                    topRightView.setVisibility(View.VISIBLE);
                    historyButton.setVisibility(View.GONE);
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText(buildResultText(item));
                    icon.loadLocalImage(R.drawable.bet_icon_end);
                    leftIcon.setVisibility(View.VISIBLE);
                    rightIcon.setVisibility(View.VISIBLE);

                    // Option state 0 gets the coloured victory look, 1 the gray failure look and
                    // -1 the gray unknown look. Each side is checked on its own, so both sides can
                    // show the same result.
                    if (betLeft.state == 0) {
                        leftLayout.setBackgroundResource(R.drawable.bg_bet_list_red);
                        leftIcon.setImageResource(R.drawable.bet_result_victory_red);
                        leftBackground = R.drawable.bg_bet_percent_red;
                    } else if (betLeft.state == 1) {
                        leftLayout.setBackgroundResource(R.drawable.bg_bet_list_gray_left);
                        leftIcon.setImageResource(R.drawable.bet_result_failure);
                        leftBackground = R.drawable.bg_bet_percent_gray_left;
                    } else if (betLeft.state == -1) {
                        leftLayout.setBackgroundResource(R.drawable.bg_bet_list_gray_left);
                        leftIcon.setImageResource(R.drawable.bet_result_unknown);
                        leftBackground = R.drawable.bg_bet_percent_gray_left;
                    }

                    if (betRight.state == 0) {
                        rightLayout.setBackgroundResource(R.drawable.bg_bet_list_green);
                        rightIcon.setImageResource(R.drawable.bet_result_victory_green);
                        rightBackground = R.drawable.bg_bet_percent_green;
                    } else if (betRight.state == 1) {
                        rightLayout.setBackgroundResource(R.drawable.bg_bet_list_gray_right);
                        rightIcon.setImageResource(R.drawable.bet_result_failure);
                        rightBackground = R.drawable.bg_bet_percent_gray_right;
                    } else if (betRight.state == -1) {
                        rightLayout.setBackgroundResource(R.drawable.bg_bet_list_gray_right);
                        rightIcon.setImageResource(R.drawable.bet_result_unknown);
                        rightBackground = R.drawable.bg_bet_percent_gray_right;
                    }
                    break;
                default:break;
            }

            // Option content, odds and wager are filled the same way for every room state.
            leftTop.setText(betLeft.optionContent);
            leftBottom.setText(context.getString(R.string.bet_odds, betLeft.odds));
            long leftCoin = betLeft.betCoin();
            // The user's own wager on this option is shown only when it is positive. Otherwise the
            // label is hidden so a recycled row doesn't keep an old amount.
            if (leftCoin > 0L) {
                leftWager.setVisibility(View.VISIBLE);
                leftWager.setText(context.getString(R.string.bet_current_coin, String.valueOf(leftCoin)));
            } else {
                leftWager.setVisibility(View.GONE);
            }

            rightTop.setText(betRight.optionContent);
            rightBottom.setText(context.getString(R.string.bet_odds, betRight.odds));
            long rightCoin = betRight.betCoin();
            if (rightCoin > 0L) {
                rightWager.setVisibility(View.VISIBLE);
                rightWager.setText(context.getString(R.string.bet_current_coin, String.valueOf(rightCoin)));
            } else {
                rightWager.setVisibility(View.GONE);
            }

            leftPercentText.setText(StringUtils.formatNumber(String.valueOf(betLeft.totalCoin)));
            rightPercentText.setText(StringUtils.formatNumber(String.valueOf(betRight.totalCoin)));

            float leftWeight;
            float rightWeight;
            // Bar weights follow each option's share of the total coins. A side below minPercent
            // is raised to it, so a tiny share still shows a sliver. For example, totals 1 and 999
            // with minPercent 0.0167 give left 0.001, raised to 0.0167, and right 0.9833. A zero
            // total splits the bar 0.5 and 0.5.
            long totalWeight = betLeft.totalCoin + betRight.totalCoin;
            if (totalWeight > 0L) {
                leftWeight = (float) (betLeft.totalCoin * 1d / totalWeight);
                rightWeight = 1 - leftWeight;
                if (leftWeight < minPercent) {
                    leftWeight = minPercent;
                    rightWeight = 1 - leftWeight;
                } else if (rightWeight < minPercent) {
                    rightWeight = minPercent;
                    leftWeight = 1 - rightWeight;
                }
            } else {
                leftWeight = 0.5f;
                rightWeight = 0.5f;
            }

            // The cast requires the percent bars to sit in a LinearLayout. Setting the params
            // again makes the new weight take effect at the next layout.
            LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftPercentLayout.getLayoutParams();
            leftLayoutParams.weight = leftWeight;
            leftPercentLayout.setLayoutParams(leftLayoutParams);
            leftPercentLayout.setBackgroundResource(leftBackground);

            LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightPercentLayout.getLayoutParams();
            rightLayoutParams.weight = rightWeight;
            rightPercentLayout.setLayoutParams(rightLayoutParams);
            rightPercentLayout.setBackgroundResource(rightBackground);
        }

        /**
         * Builds the countdown text from getSealRemainTime, with the value split into minutes and
         * seconds by 60. Zero or negative gives an empty string. Values under 10 and under 60 each
         * use their own one-number string.
         */
        private String formatSealTime(BetData.BetDetail betDetail) {
            long time = betDetail.getSealRemainTime();

            if (time <= 0L) {
                return "";
            }

            if (time < 60L) {
                if (time < 10L) {
                    return context.getString(R.string.bet_stop_desc3, time);
                } else {
                    return context.getString(R.string.bet_stop_desc, time);
                }
            } else if (time < 60L * 60L) {
                int min = (int) (time / 60L);
                int second = (int) (time % 60L);
                if (second < 10) {
                    return context.getString(R.string.bet_stop_desc4, min, second);
                } else {
                    return context.getString(R.string.bet_stop_desc2, min, second);
                }
            } else {
                // An hour or more is split the same way with no hours part, so minutes can pass
                // 59. For example, 3725 gives 62 and 5 with bet_stop_desc4.
                long seconds = time;
                int min = (int) (seconds / 60L);
                int second = (int) (seconds % 60L);
                if (second < 10) {
                    return context.getString(R.string.bet_stop_desc4, min, second);
                } else {
                    return context.getString(R.string.bet_stop_desc2, min, second);
                }
            }
        }

        /**
         * Builds the result line for the finished states from the current user's bet and win
         * coins. A null meta counts as zero coins.
         */
        private RichText buildResultText(BetData.BetDetail betDetail) {
            RichText richText = new RichText();

            BetData.RoomBetInfo roomBetInfo = betDetail.roomGuessInfo;
            // Because a null meta yields zero bet coins and the early return below, meta is
            // non-null in every later branch.
            final long userBetCoin = roomBetInfo.meta != null ? roomBetInfo.meta.currentUserBetCoin : 0L;
            final long userWinCoin = roomBetInfo.meta != null ? roomBetInfo.meta.currentUserWinCoin : 0L;

            // 未参与任何投注
            if (userBetCoin == 0L) return richText;

            // A room result of -1 shows the bet and win coins added together in black; for
            // example, bet 100 and win 20 show 120.
            if (roomBetInfo.result == -1) {
                richText.appendWithSpans(context.getString(R.string.bet_win_coin_03),
                        new AbsoluteSizeSpan(smallTextSize), new ForegroundColorSpan(blackColor));

                richText.append(" ");

                // The amount is bigger and bold while the label is smaller, with a space and a
                // coin icon after it.
                richText.appendWithSpans(String.valueOf(userBetCoin + userWinCoin),
                        new AbsoluteSizeSpan(bigTextSize), new ForegroundColorSpan(blackColor),
                        new StyleSpan(Typeface.BOLD));

                richText.append(" ");
                richText.appendImage(context, R.drawable.ic_bet_coin, coinIconSize, coinIconSize);

                return richText;
            }

            // A zero or positive win is shown in red. A negative win is shown in black with
            // bet_win_coin_02, and in both cases the sign is dropped; for example, -50 shows as
            // 50.
            if (roomBetInfo.meta != null ? roomBetInfo.meta.currentUserWinCoin >= 0L : true) {
                richText.appendWithSpans(context.getString(R.string.bet_win_coin_01),
                        new AbsoluteSizeSpan(smallTextSize), new ForegroundColorSpan(redColor));

                richText.append(" ");

                richText.appendWithSpans(String.valueOf(Math.abs(userWinCoin)),
                        new AbsoluteSizeSpan(bigTextSize), new ForegroundColorSpan(redColor),
                        new StyleSpan(Typeface.BOLD));
            } else {
                richText.appendWithSpans(context.getString(R.string.bet_win_coin_02),
                        new AbsoluteSizeSpan(smallTextSize), new ForegroundColorSpan(blackColor));

                richText.append(" ");

                richText.appendWithSpans(String.valueOf(Math.abs(userWinCoin)),
                        new AbsoluteSizeSpan(bigTextSize), new ForegroundColorSpan(blackColor),
                        new StyleSpan(Typeface.BOLD));
            }

            // Both win and loss lines end with a space and the same coin icon.
            richText.append(" ");
            richText.appendImage(context, R.drawable.ic_bet_coin, coinIconSize, coinIconSize);

            return richText;
        }

        @Override public void onClick(View v) {
            // Taps before the first bind, or with no listener, are ignored.
            if (bet == null || listener == null) return;
            listener.onItemClick(v, bet);
        }
    }
}
