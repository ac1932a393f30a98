/*
 * Drives a bet poller directly, with no screen, against the test server's poll endpoint. Setup
 * logs in and records every listener event as a string and every updated item's type, so each test
 * can compare the exact sequence. An item built by poll points at the poll address with a room
 * query; update hands the poller an item and startPolling begins requesting it, while the main
 * looper clock is advanced to reach timed retries.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.os.Looper;

import com.jalvebex.miroro.bean.BetData;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.player.ui.h5.model.H5Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The poll of a room's bets against the stand-in server: stale answers, the end, failures. */
@RunWith(RobolectricTestRunner.class)
public class BetResultPollerTest {
    /**
     * Kept synchronized because waitFor reads it while the poller's callbacks add to it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Integer> itemTypes = new ArrayList<>();
    private BetResultPoller poller;

    @Before
    public void loggedInPoller() {
        AppTest.login("13800000004", "123456");
        poller = new BetResultPoller(new BetResultPoller.BetItemCallback() {
            @Override
            public void onItemUpdated(H5Item item) {
                itemTypes.add(item.type);
            }

            @Override
            public void onItemRemoved(H5Item item) {
            }
        });
        poller.addListener(new BetResultPoller.BetResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int status, String msg) {
                events.add("failure " + status);
            }

            @Override
            public void onUpdate(BetData betData) {
                // An update is recorded as its first bet's subject, which tells the answers of
                // different rooms apart.
                events.add(betData.guessDetailList.get(0).roomGuessInfo.subject);
            }

            @Override
            public void onEnd() {
                events.add("end");
            }
        });
    }

    @Test
    public void answerForAnOlderUrlIsDropped() {
        int polls = server().received("guessPoll").size();
        // Switching to room 1002 right after polling starts for 1001 sends two polls; only the
        // answer for the current address may reach the listener.
        poller.update(poll("roomId=1001"));
        poller.startPolling();
        poller.update(poll("roomId=1002"));
        waitFor(() -> server().received("guessPoll").size() == polls + 2 && !events.isEmpty());
        AppTest.idle();
        assertEquals(Arrays.asList("Does Kai win this round?"), events);
    }

    @Test
    public void endStopsPollingAndTellsListeners() {
        poller.update(poll("roomId=1003"));
        poller.startPolling();
        waitFor(() -> events.contains("end"));
        // The item is updated twice: with type 1 as given, then with type -1000 once the poll
        // reports the end, after which the poller holds no data.
        assertEquals(Arrays.asList(1, -1000), itemTypes);
        assertNull(poller.getData());

        int polls = server().received("guessPoll").size();
        // Four seconds of clock time pass with no further event or request, showing the end
        // stopped the polling.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("end"), events);
        assertEquals(polls, server().received("guessPoll").size());
    }

    @Test
    public void failureRetriesAfterThreeSeconds() {
        // The server answers room 9999 with status 404.
        poller.update(poll("roomId=9999"));
        poller.startPolling();
        waitFor(() -> events.size() == 1);
        // After two seconds no retry has happened; one more second brings it, so the retry comes
        // three seconds after a failure.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("failure 404", "failure 404"), events);
    }

    private static H5Item poll(String query) {
        H5Item item = new H5Item();
        item.type = 1;
        item.pollUrl = server().baseUrl() + "api/guess/poll.htm?" + query;
        return item;
    }
}
