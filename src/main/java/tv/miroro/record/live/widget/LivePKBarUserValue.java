/*
 * Draws a two-sided score bar with a row of four viewer slots under each side, and reports taps on
 * those slots or on the rule label to one ClickListener. Scores set the split of the bar through
 * layout weights. setUsers fills slots in rank order and stores each uid as the slot's tag. That
 * tag ties the parts together: showMvp matches against it, onClick reads it, and the reset methods
 * clear it so an empty slot ignores taps. Detaching from the window resets both scores and both
 * rows.
 */
package tv.miroro.record.live.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public class LivePKBarUserValue extends RelativeLayout implements View.OnClickListener {

    /**
     * Two bar segments whose LinearLayout weights set how much of the bar each side fills.
     */
    private View leftView;
    private View rightView;
    private TextView leftValue;
    private TextView rightValue;
    private LinearLayout leftUsers;
    private LinearLayout rightUsers;
    private ImageView leftFireBall;
    private ImageView rightFireBall;
    private ImageView fireBallBang;
    private TextView ruleView;

    /**
     * Last scores passed to setScores; resetScores sets them back to zero.
     */
    private long leftScore = 0;
    private long rightScore = 0;

    /**
     * Smallest share of the bar either side keeps, so with 0.20 each segment's weight stays
     * between 0.20 and 0.80.
     */
    private float minWeight = 0.20f;

    private ClickListener clickListener;

    public LivePKBarUserValue(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public LivePKBarUserValue(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears scores and slots before the view leaves the window, so the view comes back with
        // an even, empty bar.
        reset();

        super.onDetachedFromWindow();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.live_view_online_live_pk_bar_user_value, this);

        leftView = findViewById(R.id.view_pk_left);
        rightView = findViewById(R.id.view_pk_right);

        leftValue = (TextView) findViewById(R.id.tv_pk_left_value);
        rightValue = (TextView) findViewById(R.id.tv_pk_right_value);

        leftUsers = (LinearLayout) findViewById(R.id.ll_pk_left_users);
        rightUsers = (LinearLayout) findViewById(R.id.ll_pk_right_users);

        leftFireBall = (ImageView) findViewById(R.id.iv_pk_left_fire_ball);
        rightFireBall = (ImageView) findViewById(R.id.iv_pk_right_fire_ball);
        fireBallBang = (ImageView) findViewById(R.id.iv_pk_fire_ball_bang);

        ruleView = (TextView) findViewById(R.id.tv_pk_rule);

        // The rule label starts hidden; it shares this view's click handler with the slots.
        ruleView.setVisibility(GONE);
        ruleView.setOnClickListener(this);

        // Each row gets four slots from the same item layout; the loops below read the count from
        // the rows, so they follow this number.
        for (int i = 0; i < 4; ++i) {
            inflate(getContext(), R.layout.live_view_online_live_pk_bar_user_item, leftUsers);
        }
        for (int i = 0; i < 4; ++i) {
            inflate(getContext(), R.layout.live_view_online_live_pk_bar_user_item, rightUsers);
        }

        // The left row is numbered from its far end: with four slots the labels read 4, 3, 2, 1
        // from left to right, so rank 1 is the rightmost slot, matching the reversed fill in
        // setUsers.
        int childCount = leftUsers.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = leftUsers.getChildAt(i);
            TextView ranking = (TextView) childView.findViewById(R.id.tv_pk_ranking);
            ranking.setText(String.valueOf(childCount - i));
            childView.setOnClickListener(this);
        }

        // The right row counts up, 1 to 4 from left to right.
        childCount = rightUsers.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = rightUsers.getChildAt(i);
            TextView ranking = (TextView) childView.findViewById(R.id.tv_pk_ranking);
            ranking.setText(String.valueOf(i + 1));
            childView.setOnClickListener(this);
        }
    }

    /**
     * Returns both rows to placeholder slots and both scores to zero with an even split.
     */
    void reset() {
        resetUsers();
        resetScores();
    }

    private void resetScores() {
        // Equal weights of 1 give each segment half of the bar, and the stored scores are zeroed
        // to match.
        leftValue.setText("0");
        rightValue.setText("0");

        ((LinearLayout.LayoutParams) rightView.getLayoutParams()).weight = 1f;
        ((LinearLayout.LayoutParams) leftView.getLayoutParams()).weight = 1f;

        leftScore = 0;
        rightScore = 0;
    }

    /**
     * Splits the bar by the two scores; neither side gets less than minWeight of it.
     */
    void setScores(long left, long right) {
        // The raw values are kept and shown unchanged; only the bar split is clamped.
        leftScore = left;
        rightScore = right;
        leftValue.setText(String.valueOf(left));
        rightValue.setText(String.valueOf(right));

        // Left share of the total, or an even 0.5 when the total is zero so the division is
        // skipped. Example: 30 and 70 give 0.3.
        float leftWeight = left + right > 0 ? left * 1f / (left + right) : 0.5f;
        // Clamps the share into [minWeight, 1 - minWeight]: 5 and 95 give 0.05, raised to 0.20, so
        // the right side gets 0.80; 95 and 5 give 0.95, lowered to 0.80.
        leftWeight = Math.max(minWeight, Math.min(1f - minWeight, leftWeight));
        // Each weight is written back through setLayoutParams so the parent lays the segments out
        // again; the two weights always sum to 1.
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftView.getLayoutParams();
        leftParams.weight = leftWeight;
        leftView.setLayoutParams(leftParams);
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightView.getLayoutParams();
        rightParams.weight = 1f - leftWeight;
        rightView.setLayoutParams(rightParams);
    }

    /**
     * Fills one side's slots in rank order, the left row from its right end, and empties the
     * others. A slot's tag is its uid.
     */
    void setUsers(boolean left, LinkedHashMap<Long, String> users) {
        // Resetting the side first means slots beyond the list keep the placeholder avatar and a
        // null tag.
        LinearLayout row = left ? leftUsers : rightUsers;
        if (left) {
            resetLeftUsers();
        } else {
            resetRightUsers();
        }
        // A null map leaves the side fully reset.
        if (users == null) {
            return;
        }
        // Entries are taken in the map's insertion order, which serves as rank; entries beyond the
        // four slots are dropped.
        int childCount = row.getChildCount();
        int rank = 0;
        for (Map.Entry<Long, String> user : users.entrySet()) {
            if (rank >= childCount) {
                break;
            }
            // Rank 0 goes to the last left slot (index 3, labelled 1) but to the first right slot
            // (index 0, labelled 1), so each label matches its rank.
            View childView = row.getChildAt(left ? childCount - 1 - rank : rank);
            // The Long key stored here is what showMvp compares and onClick passes on.
            childView.setTag(user.getKey());
            ImageLoader.loadCroppedImage((ImageView) childView.findViewById(R.id.iv_pk_icon), user.getValue(),
                    R.drawable.live_pk_watcher_avatar_init);
            rank++;
        }
    }

    /**
     * Crowns the slot whose uid is given, on either side.
     */
    void showMvp(long uid) {
        // Both rows are scanned, so every slot holding this uid gets the crown and all other
        // slots, empty ones included, have it hidden.
        for (LinearLayout row : new LinearLayout[]{leftUsers, rightUsers}) {
            for (int i = 0; i < row.getChildCount(); ++i) {
                View childView = row.getChildAt(i);
                Object tag = childView.getTag();
                // The tag is unboxed from Long to compare by value; untagged slots never match.
                boolean mvp = tag != null && (Long) tag == uid;
                childView.findViewById(R.id.iv_pk_mvp).setVisibility(mvp ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Restores the left row's local styling, placeholder avatar and visible ranking label, hides
     * the crown, and drops each tag so the slot no longer reports taps.
     */
    private void resetLeftUsers() {
        int childCount = leftUsers.getChildCount();
        leftUsers.setTag(null);
        for (int i = 0; i < childCount; ++i) {
            View childView = leftUsers.getChildAt(i);
            childView.setTag(null);

            View borderView = childView.findViewById(R.id.view_pk_border);
            borderView.setBackgroundResource(R.drawable.live_pk_watcher_bg_local);

            ImageView avatarView = (ImageView) childView.findViewById(R.id.iv_pk_icon);
            avatarView.setImageResource(R.drawable.live_pk_watcher_avatar_init);

            TextView ranking = (TextView) childView.findViewById(R.id.tv_pk_ranking);
            ranking.setVisibility(VISIBLE);
            ranking.setBackgroundResource(R.drawable.live_pk_watcher_tag_bg_local);

            View crownView = childView.findViewById(R.id.iv_pk_mvp);
            crownView.setVisibility(GONE);
        }
    }

    /**
     * Same steps as resetLeftUsers, with the remote styling used by the right row.
     */
    private void resetRightUsers() {
        int childCount = rightUsers.getChildCount();
        rightUsers.setTag(null);
        for (int i = 0; i < childCount; ++i) {
            View childView = rightUsers.getChildAt(i);
            childView.setTag(null);

            View borderView = childView.findViewById(R.id.view_pk_border);
            borderView.setBackgroundResource(R.drawable.live_pk_watcher_bg_remote);

            ImageView avatarView = (ImageView) childView.findViewById(R.id.iv_pk_icon);
            avatarView.setImageResource(R.drawable.live_pk_watcher_avatar_init);

            TextView ranking = (TextView) childView.findViewById(R.id.tv_pk_ranking);
            ranking.setVisibility(VISIBLE);
            ranking.setBackgroundResource(R.drawable.live_pk_watcher_tag_bg_remote);

            View crownView = childView.findViewById(R.id.iv_pk_mvp);
            crownView.setVisibility(GONE);
        }
    }

    private void resetUsers() {
        resetLeftUsers();
        resetRightUsers();
    }


    @Override
    public void onClick(View v) {
        // The rule label is recognised by identity; every other click comes from a slot.
        if (v == ruleView) {
            if (clickListener != null) {
                clickListener.onRuleClick();
            }
        } else {
            // A slot with no tag is empty and is ignored; a tagged slot holds the Long uid set by
            // setUsers.
            Object tag = v.getTag();
            if (tag != null) {
                long uid = (Long) tag;
                if (clickListener != null) {
                    clickListener.onUserClick(uid);
                }
            }
        }
    }

    /**
     * One listener only; passing null silences both callbacks.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onUserClick(long uid);

        void onRuleClick();
    }
}
