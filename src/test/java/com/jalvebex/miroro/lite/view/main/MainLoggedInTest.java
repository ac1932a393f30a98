/*
 * Robolectric tests of main screen actions that need a logged-in user: subscribing from a feed
 * item, opening a followed user's room from the favorites strip, and reaching settings from the
 * side menu. Each test logs in before startMain, waits for the feed or view it needs, and leaves
 * the controller in the field for close(). Choreographer frames are paused before every test, so
 * slides move only when the test advances the looper or calls computeScroll itself.
 */
package com.jalvebex.miroro.lite.view.main;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.view.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static com.jalvebex.miroro.lite.view.main.MainScreenTest.page;
import static com.jalvebex.miroro.lite.view.main.MainScreenTest.playing;
import static com.jalvebex.miroro.lite.view.main.MainScreenTest.roomIds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs that need a logged-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainLoggedInTest {
    private ActivityController<MainActivity> main;

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void subscribingFromAnItemIsStoredOnTheServer() {
        AppTest.login("13800000003", "123456");
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        // page finds the feed page that shows room 1001, and its own subscribe control is clicked.
        page(main.get(), "1001").findViewById(R.id.fl_subscribe).performClick();
        // The test expects the user logged in with this number to be uid 10003, now following
        // 10001.
        waitFor(() -> server().follows(10003).contains(10001L));
    }

    @Test
    public void aFavoriteTapsIntoItsRoom() {
        // Luna follows Kai, whose room 1002 is live
        AppTest.login("13800000001", "123456");
        main = AppTest.startMain();
        waitFor(() -> playing(main.get(), "1001"));
        main.get().findViewById(R.id.btn_favorite).performClick();
        RecyclerView favorites = main.get().findViewById(R.id.rv_favorite);
        waitFor(() -> favorites.getChildCount() > 0);
        // taps are ignored while the strip slides in
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        // The first favorite is Kai's live room, 1002.
        favorites.getChildAt(0).performClick();
        waitFor(() -> playing(main.get(), "1002"));
        // The feed order stays 1001, 1002, 1003; jumping to 1002 neither reorders nor adds rooms.
        assertEquals("1001,1002,1003", roomIds(main.get()));
    }

    @Test
    public void theMenuOpensSettings() {
        AppTest.login("13800000002", "123456");
        main = AppTest.startMain();
        main.get().findViewById(R.id.btn_menu).performClick();
        DrawerLayout drawer = main.get().findViewById(R.id.drawer_layout);
        // the slide runs from draw passes, which the test makes in the renderer's place
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        main.get().findViewById(R.id.ll_settings).performClick();
        // The settings start is only recorded by the shadow, so just the target class name is
        // checked.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
