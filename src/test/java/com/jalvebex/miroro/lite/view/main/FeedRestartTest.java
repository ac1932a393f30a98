/*
 * Robolectric tests that start the main screen the way the launcher does, through SplashActivity,
 * and check the live feed. launch() builds the splash, takes the Intent it started, destroys the
 * splash and builds a visible MainActivity from that Intent. The field main holds the current
 * controller so close() can tear it down after each test. The tests share MainScreenTest's test
 * clock, set once for the class, and its playing and roomIds helpers; one test relaunches in the
 * same process after a double back, the other scrolls the feed room by room while one room ends.
 */
package com.jalvebex.miroro.lite.view.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.view.splash.SplashActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static com.jalvebex.miroro.lite.view.main.MainScreenTest.playing;
import static com.jalvebex.miroro.lite.view.main.MainScreenTest.roomIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher opens it: a second start in the same process, and a feed of
 * more than one page scrolled room by room.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRestartTest {
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void useTestClock() {
        // The clock is installed once for the whole class, so advanceTimeBy in the scroll test
        // drives the poll of online rooms.
        MainScreenTest.useTestClock();
    }

    @After
    public void close() {
        // main stays null when a test fails before it launches.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** The launcher's start: SplashActivity, then the main screen it asks for. */
    private ActivityController<MainActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppTest.idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The splash is torn down as soon as its Intent has been taken, so only the main screen
        // stays alive.
        splash.pause().stop().destroy();
        // visible() attaches the window, so the feed is laid out and its rooms can play.
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible();
    }

    @Test
    public void secondStartAfterDoubleBackShowsTheFeedAndPlays() {
        main = launch();
        waitFor(() -> playing(main.get(), "1001"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // After two back presses in a row, the activity is finishing.
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.get().isFinishing());
        // The first instance is fully destroyed and its posted work drained before the second
        // launch.
        main.pause().stop().destroy();
        AppTest.idle();

        // the process stays, so the app's onCreate does not run again
        main = launch();
        waitFor(() -> playing(main.get(), "1001"));
    }

    @Test
    public void scrollingShowsEachLiveRoomOnceInOrder() {
        // The three starting rooms, 1001 to 1003, plus twelve added rooms, 2001 to 2012, all by
        // user 10004, are expected in exactly this order.
        List<String> live = new ArrayList<>(Arrays.asList("1001", "1002", "1003"));
        for (int i = 1; i <= 12; i++) {
            server().addRoom(String.valueOf(2000 + i), 10004, "Room " + i);
            live.add(String.valueOf(2000 + i));
        }
        main = launch();
        final RecyclerView feed = main.get().findViewById(R.id.rv_content);
        List<String> seen = new ArrayList<>();
        for (int step = 0; step < 20; step++) {
            // At step 4 the feed is at position 4, room 2002, so 2009, at position 11, has not
            // been reached yet.
            if (step == 4) {
                // ended before it is reached; one poll of the online rooms
                server().setLive("2009", false);
                live.remove("2009");
                MainScreenTest.clock.advanceTimeBy(5, TimeUnit.SECONDS);
                waitFor(() -> !roomIds(main.get()).contains("2009"));
            }
            final int position = step;
            // Each step waits for the scroll to settle and the position to be laid out, reads the
            // room id from the view's tag, and waits until that room plays.
            waitFor(() -> feed.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                    && feed.getLayoutManager().findViewByPosition(position) != null);
            final String roomId = ((NavListItemVo) feed.getLayoutManager().findViewByPosition(position).getTag()).targetKey;
            waitFor(() -> playing(main.get(), roomId));
            seen.add(roomId);
            // Stops at the last item; twenty steps are more than the 14 rooms left after 2009 is
            // removed.
            if (position + 1 >= feed.getAdapter().getItemCount()) {
                break;
            }
            feed.smoothScrollToPosition(position + 1);
        }
        // Equality shows that no room was skipped or repeated, and that the ended room never
        // appeared.
        assertEquals(live, seen);
    }
}
