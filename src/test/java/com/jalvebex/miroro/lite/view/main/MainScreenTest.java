/*
 * Drives MainActivity through a Robolectric ActivityController and checks its room feed: which
 * rooms the feed's adapter holds, which page plays, what the detail and chat show, and how the
 * back key and a search result act. Every Rx computation timer is routed to one shared
 * TestScheduler, so a test moves those timers only by calling advance, which steps that clock and
 * then idles. Choreographer frames are paused before each test. Each test starts the screen with
 * AppTest.startMain and keeps the controller in main, and close tears it down afterwards. The
 * static helpers page, roomIds and playing read the screen's state, and MainSubDetailViewTest also
 * uses playing.
 */
package com.jalvebex.miroro.lite.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.jalvebex.miroro.lite.AppTest.idle;
import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher opens it, logged out, against the stand-in server. The app's
 * periodic timers (heartbeat, online-room poll, chat poll) run on a test clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One scheduler serves the whole class. The handler installed in useTestClock returns it for
     * every computation scheduler, so time on those timers moves only when advance calls
     * advanceTimeBy.
     */
    static final TestScheduler clock = new TestScheduler();
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void useTestClock() {
        // The handler ignores the scheduler it is given, so from here on every computation
        // scheduler the app asks for is clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    /** Frames wait for the looper's clock, so the screen's endless animations let idle() end. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        // Guards against a test that failed before main was assigned. The controller is then taken
        // through pause, stop and destroy in that order, the reverse of how a launched activity
        // came up.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** The feed page of a room, or null when that room is not laid out. */
    static View page(Activity activity, String roomId) {
        RecyclerView feed = activity.findViewById(R.id.rv_content);
        // Only children that are laid out are scanned, so a room scrolled off the screen is not
        // found even while the adapter still holds it.
        for (int i = 0; i < feed.getChildCount(); i++) {
            Object tag = feed.getChildAt(i).getTag();
            // Each child's tag must be the NavListItemVo bound to it. The match is on targetKey,
            // and calling roomId.equals first lets a tag with a null targetKey simply fail to
            // match.
            if (tag instanceof NavListItemVo && roomId.equals(((NavListItemVo) tag).targetKey)) {
                return feed.getChildAt(i);
            }
        }
        return null;
    }

    static String roomIds(Activity activity) {
        RecyclerView feed = activity.findViewById(R.id.rv_content);
        // Reads the adapter's private items list by reflection, so it sees every room the adapter
        // holds, laid out or not, unlike page.
        List<NavListItemVo> items = ReflectionHelpers.getField(feed.getAdapter(), "items");
        StringBuilder ids = new StringBuilder();
        for (NavListItemVo item : items) {
            // A comma goes before every id but the first, so items 1001, 1002 and 1003 give
            // "1001,1002,1003".
            ids.append(ids.length() == 0 ? "" : ",").append(item.targetKey);
        }
        return ids.toString();
    }

    /** The room's chat greets in its first row with the anchor that api/room/get.htm names. */
    static boolean greets(View page, String anchor) {
        // Only the first laid-out chat row and its tv_header_content text are checked. A chat with
        // no rows gives false instead of failing on getChildAt.
        RecyclerView chat = page.findViewById(R.id.rv_msg);
        return chat.getChildCount() > 0 && ((TextView) chat.getChildAt(0)
                .findViewById(R.id.tv_header_content)).getText().toString().contains(anchor);
    }

    /** The room's video has shown its first frame: the player is there and the cover is gone. */
    static boolean playing(Activity activity, String roomId) {
        View page = page(activity, roomId);
        // Stops early, without reading the cover, when the room is not laid out or its page has no
        // view_video child. A cover set to GONE is what counts as the first frame here.
        return page != null && page.findViewById(R.id.view_video) != null
                && page.findViewById(R.id.iv_cover).getVisibility() == View.GONE;
    }

    private void advance(long seconds) {
        // Fires every computation timer due within these seconds, and idle then lets the work they
        // post reach the screen. In these tests 5 s makes one online-room poll and 300 s the
        // refresh.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void feedShowsTheServersLiveRooms() {
        main = AppTest.startMain();
        // 1001 is the first page. Waiting for it to be laid out makes sure the feed has loaded
        // before its list is read.
        waitFor(() -> page(main.get(), "1001") != null);
        // 1004 is not live on the server
        assertEquals("1001,1002,1003", roomIds(main.get()));
        TextView intro = page(main.get(), "1001").findViewById(R.id.tv_intro);
        assertEquals("Late night songs", intro.getText().toString());
    }

    @Test
    public void snappedRoomPlaysAndItsHeartbeatReachesTheServer() {
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        // The heartbeat count is taken before advancing, so heartbeats sent during start-up are
        // not counted. get(before) is then the first heartbeat sent after the jump.
        int before = server().received("heartbeat").size();
        // A minute of test clock lets the heartbeat timer fire, and the wait below checks that a
        // new request actually arrived.
        advance(60);
        waitFor(() -> server().received("heartbeat").size() > before);
        assertEquals("1001", server().received("heartbeat").get(before).getString("roomId"));
    }

    @Test
    public void leftSwipeShowsTheDetailWithTheRoomInfo() {
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        RecyclerView feed = main.get().findViewById(R.id.rv_content);
        float y = feed.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag runs at half height from 90% to 10% of the feed's width. There are ten moves 20
        // ms apart, each 8% further left (0.9 − 10 × 0.08 = 0.1), then the finger lifts at 220 ms,
        // so the gesture reads as a quick left swipe.
        main.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, feed.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            main.get().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    feed.getWidth() * (0.9f - i * 0.08f), y, 0));
        }
        main.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, feed.getWidth() * 0.1f, y, 0));
        // The page is looked up once after the gesture. The test then waits on that same view for
        // the detail to become visible and for the chat greeting to name the anchor.
        View page = page(main.get(), "1001");
        waitFor(() -> page.findViewById(R.id.layout_detail).getVisibility() == View.VISIBLE);
        waitFor(() -> greets(page, "Luna"));
    }

    @Test
    public void roomsTheServerEndedLeaveTheFeedAndThePlayingOneShowsTheOfflineCard() {
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        // All three live rooms end at once. The finally block makes them live again whether or not
        // the checks pass, so later tests find the server as it was.
        String[] ended = {"1001", "1002", "1003"};
        try {
            for (String roomId : ended) {
                server().setLive(roomId, false);
            }
            // one poll of the online rooms
            advance(5);
            // The playing room 1001 stays in the list though it ended, and it shows the recommend
            // card. The other two rooms are removed.
            waitFor(() -> roomIds(main.get()).equals("1001"));
            View card = page(main.get(), "1001").findViewById(R.id.view_recommend);
            assertEquals(View.VISIBLE, card.getVisibility());
        } finally {
            for (String roomId : ended) {
                server().setLive(roomId, true);
            }
        }
    }

    @Test
    public void thePollPausesWhileTheScreenIsStopped() {
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        // The activity is only paused and stopped, not destroyed, so close still finishes its
        // lifecycle afterwards.
        main.pause().stop();
        try {
            server().setLive("1002", false);
            advance(5);
            // Lets one second of real time pass, so a poll that ran while the screen was stopped
            // would have had time to reach the screen before the list is checked.
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end);
            // no poll while stopped; the next one after the return finds the ended room
            assertEquals("1001,1002,1003", roomIds(main.get()));
            // After start and resume, another 5 s of test clock brings the next poll. It drops
            // 1002 and keeps the other rooms in order.
            main.start().resume();
            advance(5);
            waitFor(() -> roomIds(main.get()).equals("1001,1003"));
        } finally {
            server().setLive("1002", true);
        }
    }

    @Test
    public void theFiveMinuteRefreshAddsARoomThatWentLive() {
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        try {
            server().setLive("1004", true);
            // Five minutes of test clock reach the refresh timer.
            advance(300);
            // the next page is appended; unseen rooms it no longer holds leave
            waitFor(() -> roomIds(main.get()).endsWith(",1004"));
        } finally {
            server().setLive("1004", false);
        }
    }

    @Test
    public void backTwiceExits() {
        main = AppTest.startMain();
        // The same ACTION_DOWN event is delivered twice, straight to onKeyDown. The first only
        // shows the quit tip, and the second, with no idle in between, finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertEquals(main.get().getString(R.string.main_quit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void searchResultHandedBackIsInsertedAfterTheCurrentRoomAndPlayed() {
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        // The search button starts an activity for result. Its recorded intent is needed so that
        // receiveResult matches the request.
        main.get().findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Hands back 1003, already third in the feed, as a live room under the "nav_item" extra.
        NavListItemVo room = new NavListItemVo();
        room.targetKey = "1003";
        room.meta = new NavListItemMetaVo();
        room.meta.live = true;
        shadowOf(main.get()).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("nav_item", room));
        waitFor(() -> playing(main.get(), "1003"));
        // 1003 is moved to right after the playing 1001 without a duplicate, so 1002 goes last and
        // the list keeps three entries.
        assertEquals("1001,1003,1002", roomIds(main.get()));
        // A room played from a search opens with its detail already showing.
        assertEquals(View.VISIBLE, page(main.get(), "1003").findViewById(R.id.layout_detail).getVisibility());
    }
}
