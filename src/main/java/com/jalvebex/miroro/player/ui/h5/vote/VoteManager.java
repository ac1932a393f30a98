package com.jalvebex.miroro.player.ui.h5.vote;

import android.os.Handler;
import android.os.Message;

import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.player.ui.h5.model.VoteList;

import tv.miroro.zues.CallbackHandler;

/**
 * The room's current vote. Counts down to its end once a second on the main thread, reporting the
 * ms left; at the end the vote is dropped and 0 is reported.
 */
public class VoteManager implements Handler.Callback {

    public interface VoteListener {
        void onVoteTime(long time);

        void onVoteEvent(H5Event event);
    }

    private final VoteListener listener;
    private final CallbackHandler timer = new CallbackHandler(this);
    private String roomId;
    private VoteList vote;
    private long remainTime;

    public VoteManager(VoteListener listener) {
        this.listener = listener;
    }

    public void reset() {
        timer.clear(null);
        vote = null;
        remainTime = 0;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * A vote replaces the current one and restarts the countdown from endTime - currentTime.
     */
    public void update(VoteList vote) {
        if (vote == null) {
            return;
        }
        timer.clear(null);
        this.vote = vote;
        remainTime = vote.endTime - vote.currentTime;
        tick();
    }

    /**
     * The current vote, or null when there is none.
     */
    public Object getData() {
        return vote;
    }

    public long getRemainTime() {
        return remainTime;
    }

    /**
     * Hands the current vote's page to the listener.
     */
    public void open() {
        if (vote != null && listener != null) {
            listener.onVoteEvent(vote);
        }
    }

    private void tick() {
        if (remainTime <= 0) {
            vote = null;
            remainTime = 0;
        } else {
            timer.sendEmptyMessageDelayed(1, 1000);
        }
        if (listener != null) {
            listener.onVoteTime(remainTime);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            remainTime -= 1000;
            tick();
        }
        return true;
    }
}
