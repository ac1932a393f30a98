/*
 * Binds one hand-built bet into the bet list adapter and reads back the card's state label,
 * checking the countdown format before sealing and the wording once the result is settled. Every
 * bet shares the same current time, so only the seal offset, state, result, stake and win change
 * between cases.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The state text of a bet's card: the seal countdown, and my result once settled. */
@RunWith(RobolectricTestRunner.class)
public class BetListAdapterTest {

    @Test
    public void sealCountdownKeepsHoursAsMinutes() {
        // 3,700,000 ms is 3,700 s, that is 61 minutes 40 seconds, shown as 61:40 with no separate
        // hour field; 5,000 ms gives 0:05.
        assertEquals("Closes in 61:40", stateText(bet(1, 3_700_000L, 0, 0, 0)));
        assertEquals("Closes in 0:05", stateText(bet(1, 5_000L, 0, 0, 0)));
    }

    @Test
    public void settledBetShowsWhatICameOutWith() {
        // trim drops spacing around the label; the expected 150 equals the 100 staked plus the 50
        // won, while the loss case shows the 100 staked.
        assertEquals("Refunded 150", stateText(bet(6, 0, -1, 100, 50)).trim());
        assertEquals("Lost 100", stateText(bet(5, 0, 1, 100, -100)).trim());
        // With no stake and no win the label stays empty.
        assertEquals("", stateText(bet(5, 0, 1, 0, 0)));
    }

    /** One bet in a state, sealing in sealIn ms, with my stake and win. */
    private static BetData.BetDetail bet(int state, long sealIn, int result, long staked, long won) {
        BetData.BetDetail bet = new BetData.BetDetail();
        bet.roomGuessInfo = new BetData.RoomBetInfo();
        bet.roomGuessInfo.state = state;
        bet.roomGuessInfo.subject = "Who wins?";
        bet.roomGuessInfo.result = result;
        bet.roomGuessInfo.currentTime = 1_700_000_000_000L;
        bet.roomGuessInfo.sealTime = bet.roomGuessInfo.currentTime + sealIn;
        bet.roomGuessInfo.meta = new BetData.UserMeta();
        bet.roomGuessInfo.meta.currentUserBetCoin = staked;
        bet.roomGuessInfo.meta.currentUserWinCoin = won;
        // Two empty options give the card's two option sides something to bind.
        bet.options = Arrays.asList(new BetData.Option(), new BetData.Option());
        return bet;
    }

    private static String stateText(BetData.BetDetail bet) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the item view is inflated with this activity as its context.
        activity.setTheme(R.style.AppTheme);
        BetListAdapter adapter = new BetListAdapter(Collections.singletonList(bet), null);
        // The FrameLayout only supplies a parent and context for inflation; view type 0 is passed.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.tv_bet_state)).getText().toString();
    }
}
