/*
 * Polls a bet-status URL every three seconds and fans the results out to registered listeners and
 * one item callback. update takes a new H5Item: type 1 items set the URL to poll, and type 2 items
 * get the room id appended to their url and are passed to onItemRemoved. startPolling and
 * stopPolling toggle the paused flag. Each reply schedules message 1 on the handler to trigger the
 * next request. A requesting flag allows one request at a time, and replies for a URL that is no
 * longer current are ignored, so switching items does not mix data.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.bean.Response;
import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.player.ui.h5.model.H5Item;
import com.jalvebex.miroro.session.SessionManager;
import com.jalvebex.miroro.utils.QueryParser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.JsonUtils;

public class BetResultPoller implements Handler.Callback {

    private String roomId;
    private BetItemCallback callback;
    /**
     * Routes delayed messages back to handleMessage; all scheduling here uses message 1.
     */
    private final WeakHandler timer = new WeakHandler(this);
    /**
     * A set, so adding the same listener twice registers it once; notification order is not
     * defined.
     */
    private final Set<BetResultListener> listeners = new HashSet<>();

    private H5Item currentItem;
    private String currentUrl;
    /**
     * True while a request is in flight; it blocks new requests until the reply arrives.
     */
    private boolean requesting = false;

    private long userCoin;
    private long updatedTime;
    /**
     * Starts paused, so nothing is requested until startPolling() is called.
     */
    private boolean paused = true;
    /**
     * Latest accepted data: null before the first success and after the bet ends, which is how the
     * first reply is detected.
     */
    private BetData betData;

    private final Type responseType;

    public BetResultPoller(BetItemCallback callback) {
        this.callback = callback;
        // Captures the generic Response<BetData> type once, for parsing every reply.
        responseType = new TypeToken<Response<BetData>>() {}.getType();
    }

    public interface BetResultListener {
        void onStart();

        void onFailure(int status, String msg);

        void onUpdate(BetData betData);

        void onEnd();
    }

    public interface BetItemCallback {
        void onItemUpdated(H5Item item);

        void onItemRemoved(H5Item item);
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Clears the item, URL, data and pending polls but leaves paused as it is, so a poller that
     * was running resumes on the next type 1 update.
     */
    public void reset() {
        roomId = "";
        requesting = false;
        currentItem = null;
        currentUrl = "";
        betData = null;
        timer.removeCallbacksAndMessages(null);
    }

    public void update(H5Item item) {
        if (item.type == 1) {
            currentItem = item;
            currentUrl = item.pollUrl;
            if (callback != null) {
                callback.onItemUpdated(item);
            }
            if (!paused) {
                // Clearing requesting lets the new URL be fetched even while a request for the old
                // one is still out; that old reply is then dropped by the URL check.
                requesting = false;
                requestBetData(currentUrl);
            }
        } else if (item.type == 2) {
            if (callback != null) {
                Map<String, Object> arg = new HashMap<>();
                arg.put("roomId", roomId);
                // Adds roomId to the item's url query before handing the item on.
                item.url = QueryParser.appendQuery(item.url, arg);
                callback.onItemRemoved(item);
            }
        }
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    // Message 1 triggers the next poll while polling is active
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1 && !paused) {
            requestBetData(currentUrl);
        }
        return false;
    }

    public H5Item getCurrentItem() {
        return currentItem;
    }

    void updateTimestamps(long time, long coin) {
        // Keeps the coin value from the newest update only: with stored time 100, a call with time
        // 90 is ignored, and one with 120 replaces both values.
        if (time > updatedTime) {
            userCoin = coin;
            updatedTime = time;
        }
    }

    void addListener(BetResultListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void removeListener(BetResultListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    String getGuessId() {
        return currentUrl;
    }

    long getUserCoin() {
        return userCoin;
    }

    public BetData getData() {
        return betData;
    }

    /**
     * Requests immediately; later requests follow from the delay scheduled after each reply.
     */
    void startPolling() {
        paused = false;
        requestBetData(currentUrl);
    }

    void stopPolling() {
        paused = true;
        // Cancels the pending poll; a request already in flight still completes and may schedule
        // another message, which handleMessage ignores while paused.
        timer.removeCallbacksAndMessages(null);
    }

    private void requestBetData(String url) {
        // Skips empty URLs and logged-out sessions; nothing is scheduled in those cases, so
        // polling stalls until update or startPolling calls again.
        if (AppUtils.isEmpty(url)) {
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }

        if (requesting) {
            return;
        }
        requesting = true;
        // Drops any queued poll so that this request is the only pending one.
        timer.removeMessages(1);

        AgreementUrls.getInstance().request(url, new ReportCallback() {
            @Override
            public void onStart() {
                // Replies are matched to the URL captured here; comparing it with currentUrl
                // discards results for an item that has since changed.
                if (!url.equals(currentUrl)) {
                    return;
                }
                for (BetResultListener listener : listeners) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(String body, JSONObject jresponse) {
                // Cleared before the URL check so that a stale reply still frees the poller.
                requesting = false;
                if (!url.equals(currentUrl)) {
                    return;
                }
                Response<BetData> response = (Response<BetData>) JsonUtils.fromJson(body, responseType);
                if (response != null) {
                    if (response.code == 0 && response.data != null) {
                        // Checked before betData is replaced, so first is true only for the first
                        // success since a reset or since the last end.
                        boolean first = betData == null;
                        betData = response.data;
                        updateTimestamps(betData.updatedTime, betData.userCoin);
                        // Filters the list in place, so listeners and getData see only details
                        // with guess info and at least two options.
                        removeFinishedDetails(response.data.guessDetailList);

                        if (betData.isEnd) {
                            // An ended bet clears all state and stops polling, because no further
                            // message is scheduled.
                            currentUrl = "";
                            currentItem = null;
                            betData = null;
                            timer.removeMessages(1);
                            for (BetResultListener listener : listeners) {
                                listener.onEnd();
                            }
                            if (callback != null) {
                                H5Item item = new H5Item();
                                item.type = -1000;
                                callback.onItemUpdated(item);
                            }
                        } else {
                            for (BetResultListener listener: listeners) {
                                listener.onUpdate(betData);
                            }
                            // The callback hears the first data too, so the room's notifier
                            // shows the bet once data is here.
                            if (callback != null && first) {
                                callback.onItemUpdated(currentItem);
                            }
                            // The next poll comes three seconds after a successful reply.
                            timer.sendEmptyMessageDelayed(1, 3000L);
                        }
                    } else {
                        // A non-zero code or missing data goes to this callback's own onFailure,
                        // so listeners see the code and the poll is retried after the same delay.
                        onFailure(response.code, response.message);
                    }
                } else {
                    // Unparseable bodies are reported with status -1 and an empty message.
                    onFailure(-1, "");
                }

            }

            @Override
            public void onFailure(int status, String msg) {
                requesting = false;
                if (!url.equals(currentUrl)) {
                    return;
                }
                // Failures retry after three seconds, as long as polling is active and the URL is
                // still current.
                timer.sendEmptyMessageDelayed(1, 3000L);
                for (BetResultListener listener : listeners) {
                    listener.onFailure(status, msg);
                }
            }
        });
    }

    // Drops details without guess info or with fewer than two options
    private void removeFinishedDetails(List<BetData.BetDetail> details) {
        if (AppUtils.isEmpty(details)) {
            return;
        }
        Iterator<BetData.BetDetail> iterator = details.iterator();
        while (iterator.hasNext()) {
            BetData.BetDetail detail = iterator.next();
            boolean valid = true;
            valid = valid && detail.roomGuessInfo != null;
            // Null options count as zero, so such details are removed.
            int optSize = detail.options == null ? 0 : detail.options.size();
            valid = valid && optSize >= 2;
            if (!valid) {
                iterator.remove();
            }
        }
    }
}
