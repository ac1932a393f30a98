package com.jalvebex.miroro.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.mine.LoginCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jalvebex.core.utils.MD5Digest;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server the app was started against, waiting for answers that
 * arrive on OkHttp's threads, the main screen as the launcher opens it, and logging in.
 */
public class AppTest {

    public static StandInServer server() {
        return TestApp.server;
    }

    /** Runs the main looper for a moment. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets network answers arrive and runs the main looper until the condition holds (30 s at most:
     * the machine may be busy).
     */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 30);
    }

    /** As waitFor, for up to the seconds given. */
    public static void waitFor(Callable<Boolean> condition, int seconds) {
        try {
            for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
            assertTrue("condition not met in " + seconds + " s", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen, started and showing the server's feed. */
    public static ActivityController<MainActivity> startMain() {
        // Robolectric sets the clock back for each test, but the animation clock keeps the last
        // time read in the test before, so scrolls and swipes would stand still until it is passed.
        AnimationUtils.currentAnimationTimeMillis();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> {
            RecyclerView feed = main.get().findViewById(R.id.rv_content);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    /** Scrolls the feed to the room at the position and swipes left to its playing screen; returns its page. */
    public static View playRoom(MainActivity main, final int position) {
        final RecyclerView feed = main.findViewById(R.id.rv_content);
        feed.smoothScrollToPosition(position);
        waitFor(() -> feed.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && feed.getLayoutManager().findViewByPosition(position) != null);
        View room = feed.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        float x = feed.getWidth() * 0.9f, y = feed.getHeight() / 2f, step = feed.getWidth() * 0.08f;
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
        idle();
        return room;
    }

    /** Logs in by password through the app's own call and callback, and waits for its answer. */
    public static void login(String phone, String password) {
        final AtomicBoolean answered = new AtomicBoolean();
        MiroroApi.login(phone, MD5Digest.getMD5Digest(password), 86, new LoginCallback() {
            @Override
            public void onResultWithData(String api, String action, String jsonData) {
                super.onResultWithData(api, action, jsonData);
                answered.set(true);
            }
        });
        waitFor(answered::get);
    }

    /** Clicks a shown, enabled view as a user would, then runs the main looper. */
    public static void click(View view) {
        shadowOf(view).checkedPerformClick();
        idle();
    }

    /** The room's bottom-bar icon of the key the server's icon config gives it ("guess", "more", ...). */
    public static View bottomIcon(View room, String key) {
        ViewGroup icons = room.findViewById(R.id.ll_bottom_all_button);
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (key.equals(((ConfigDetail) icons.getChildAt(i).getTag()).mTargetKey)) {
                return icons.getChildAt(i);
            }
        }
        throw new AssertionError("no " + key + " icon");
    }

    /** Clicks a view of the screen as a user would and starts the activity that the click asked for. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> type) {
        click(from.findViewById(viewId));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The main screen with its side menu opened (log in first: the menu is locked otherwise). */
    public static MainActivity openMenu() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.btn_menu));
        // Robolectric draws no frames on its own, and the drawer slides in as it is drawn.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            main.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return main;
    }
}
