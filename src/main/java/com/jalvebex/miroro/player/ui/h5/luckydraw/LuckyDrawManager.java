package com.jalvebex.miroro.player.ui.h5.luckydraw;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.jalvebex.miroro.parser.JsonConverter;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.player.ui.h5.model.VoteList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.CallbackHandler;
import tv.miroro.zues.utils.Logger;

/**
 * The room's lucky draws. The first one still running is current: its ms left are reported once a
 * second and its count left on each update. When it ends the next one takes over; with none left,
 * 0 is reported.
 */
public class LuckyDrawManager implements Handler.Callback {

    public interface LuckyDrawListener {
        void onLuckyDrawTime(long time);

        void onLuckyDrawEvent(H5Event event);

        void onLuckyDrawCount(int count);
    }

    private final LuckyDrawListener listener;
    private final CallbackHandler timer = new CallbackHandler(this);
    private final List<VoteList> draws = new ArrayList<>();
    private final Map<VoteList, Long> received = new HashMap<>();
    private String roomId;
    private VoteList current;
    private long remainTime;

    public LuckyDrawManager(LuckyDrawListener listener) {
        this.listener = listener;
    }

    public void reset() {
        timer.clear(null);
        draws.clear();
        received.clear();
        current = null;
        remainTime = 0;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * The list replaces the draws held; the countdown restarts on the first one still running.
     */
    public void update(List<VoteList> items) {
        if (items == null) {
            return;
        }
        draws.clear();
        draws.addAll(items);
        received.clear();
        long now = SystemClock.elapsedRealtime();
        for (VoteList item : items) {
            received.put(item, now);
        }
        next();
    }

    /**
     * A message from a lucky draw page: the draw as JSON. It replaces the draw with the same key,
     * or is added.
     */
    public void handleMessage(String message) {
        VoteList draw;
        try {
            draw = JsonConverter.parseVoteList(new JSONObject(message));
        } catch (JSONException e) {
            Logger.d("LuckyDrawManager", "not a lucky draw: " + message);
            return;
        }
        received.put(draw, SystemClock.elapsedRealtime());
        for (int i = 0; i < draws.size(); i++) {
            if (draws.get(i).key.equals(draw.key)) {
                draws.set(i, draw);
                next();
                return;
            }
        }
        draws.add(draw);
        next();
    }

    /**
     * The current lucky draw, or null when none is running.
     */
    public Object getData() {
        return current;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public int getRemainCount() {
        return current != null ? current.count : 0;
    }

    /**
     * Hands the current draw's page to the listener.
     */
    public void open() {
        if (current != null && listener != null) {
            listener.onLuckyDrawEvent(current);
        }
    }

    private void next() {
        timer.clear(null);
        current = null;
        remainTime = 0;
        while (!draws.isEmpty() && current == null) {
            VoteList draw = draws.get(0);
            Long at = received.get(draw);
            long left = draw.endTime - draw.currentTime
                    - (at != null ? SystemClock.elapsedRealtime() - at : 0);
            if (left > 0 && draw.count > 0) {
                current = draw;
                remainTime = left;
            } else {
                draws.remove(0);
            }
        }
        if (listener != null) {
            listener.onLuckyDrawCount(getRemainCount());
        }
        tick();
    }

    private void tick() {
        if (current != null && remainTime > 0) {
            timer.sendEmptyMessageDelayed(1, 1000);
        }
        if (listener != null) {
            listener.onLuckyDrawTime(remainTime);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            remainTime -= 1000;
            if (remainTime <= 0) {
                draws.remove(current);
                next();
            } else {
                tick();
            }
        }
        return true;
    }
}
