package tv.miroro.record.live.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;

import java.util.LinkedHashMap;

/**
 * The PK bar: both sides' scores and top viewers (LivePKBarUserValue) over the time left of the
 * current phase. The left side is the room shown, the right side its opponent.
 */
public class LivePKBar extends RelativeLayout implements LivePKBarUserValue.ClickListener, View.OnClickListener {

    /**
     * origin of onRankClick: the viewer tapped is on our side or on the opponent's.
     */
    public static final int ORIGIN_OURS = 1;
    public static final int ORIGIN_OPPONENT = 2;

    private LivePKBarUserValue userValue;
    private TextView timeText;
    private View strikeView;

    private ClickListener clickListener;
    private CounterListener counterListener;

    private LinkedHashMap<Long, String> rewards;

    /**
     * elapsedRealtime at which the current countdown ends; 0 when none runs.
     */
    private long endTime;
    private int timeFormat;
    private boolean pkPhase;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public LivePKBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.live_view_online_live_pk_bar, this);
        userValue = (LivePKBarUserValue) findViewById(R.id.pk_bar_user_value);
        timeText = (TextView) findViewById(R.id.tv_pk_time);
        strikeView = findViewById(R.id.iv_pk_fire_ball_bang);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    public void init() {
        userValue.setClickListener(this);
        setOnClickListener(this);
        findViewById(R.id.tv_pk_rule).setVisibility(VISIBLE);
        reset();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCounterListener(CounterListener counterListener) {
        this.counterListener = counterListener;
    }

    public void reset() {
        stopCountdown();
        stopStrike();
        rewards = null;
        userValue.reset();
    }

    public void setReceiveCounts(long ours, long opponents) {
        userValue.setScores(ours, opponents);
    }

    public void setRewardAvatars(LinkedHashMap<Long, String> ours, LinkedHashMap<Long, String> opponents) {
        rewards = ours;
        userValue.setUsers(true, ours);
        userValue.setUsers(false, opponents);
    }

    /**
     * The PK phase counts down seconds to the listener; the result phase only shows its time.
     */
    public void startPkCountdown(long seconds) {
        startCountdown(R.string.live_pk_bar_time_pk, seconds, true);
    }

    public void startResultCountdown(long seconds) {
        startCountdown(R.string.live_pk_bar_time_result, seconds, false);
    }

    /**
     * Resumes the countdown that was set, if any.
     */
    public void start() {
        removeCallbacks(ticker);
        if (endTime > 0) {
            tick();
        }
    }

    public void stopCountdown() {
        removeCallbacks(ticker);
        endTime = 0;
        timeText.setVisibility(GONE);
    }

    public void startStrike() {
        strikeView.setVisibility(VISIBLE);
    }

    public void stopStrike() {
        strikeView.setVisibility(GONE);
    }

    /**
     * Ends the phase's countdown and crowns the MVP on the bar; a tie has none. The bar has no
     * animation of its own, so animated changes nothing.
     */
    public void showTie(boolean animated) {
        stopCountdown();
        userValue.showMvp(-1);
    }

    public void showWin(long mvpUid, boolean animated) {
        stopCountdown();
        userValue.showMvp(mvpUid);
    }

    public void showLose(long mvpUid, boolean animated) {
        stopCountdown();
        userValue.showMvp(mvpUid);
    }

    private void startCountdown(int format, long seconds, boolean pk) {
        removeCallbacks(ticker);
        timeFormat = format;
        pkPhase = pk;
        endTime = SystemClock.elapsedRealtime() + Math.max(0, seconds) * 1000;
        timeText.setVisibility(VISIBLE);
        tick();
    }

    private void tick() {
        long left = Math.max(0, (endTime - SystemClock.elapsedRealtime() + 999) / 1000);
        timeText.setText(getContext().getString(timeFormat, left / 60, left % 60));
        if (pkPhase && counterListener != null) {
            counterListener.onCount(left);
        }
        if (left > 0) {
            postDelayed(ticker, 1000);
        }
    }

    @Override
    public void onUserClick(long uid) {
        if (clickListener != null) {
            clickListener.onRankClick(uid, rewards != null && rewards.containsKey(uid) ? ORIGIN_OURS : ORIGIN_OPPONENT);
        }
    }

    @Override
    public void onRuleClick() {
        if (clickListener != null) {
            clickListener.onRuleClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onBarClick();
        }
    }

    public interface ClickListener {
        void onRankClick(long anchorId, int origin);

        void onRuleClick();

        void onBarClick();
    }

    public interface CounterListener {
        void onCount(long counter);

        void onMotivation(long motivation);
    }
}
