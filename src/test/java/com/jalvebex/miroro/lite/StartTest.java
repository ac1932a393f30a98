/*
 * Follows the launcher path. The splash activity, after a short run of the main looper, asks for
 * the main screen. The main screen, started with that same intent, then fills its feed from the
 * test server.
 */
package com.jalvebex.miroro.lite;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesMainScreenWithServerFeed() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main looper for 100 ms so that tasks the splash posted can run before its
        // started intent is read.
        AppTest.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent so the main screen receives whatever the splash put
        // in it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Passes once the adapter holds at least one item, and fails the test after 30 s
        // otherwise.
        waitFor(() -> {
            RecyclerView feed = main.findViewById(R.id.rv_content);
            return feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
        });
    }
}
