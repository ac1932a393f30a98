/*
 * Drives the bet panel of a playing room in the main screen: opening it from the room's bet icon,
 * the polled bet list and its options, the stake and my-stake views, stacked web pages, reloading
 * on login, and the recommend grid with its filter. openBetPanel must run first in each test,
 * since it sets the main and room fields every helper reads. Back presses and taps are sent as raw
 * key and touch events through the activity, so the panel's own handling decides what closes. Web
 * pages are checked by the last address their WebView loaded.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.mine.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bet panel of a playing room, opened from the room's bet icon, against the stand-in server's bets. */
@RunWith(RobolectricTestRunner.class)
public class BetPanelTest {
    /**
     * Both are set by openBetPanel and stay null until it runs.
     */
    private MainActivity main;
    private View room;

    @Test
    public void currentBetListPollsAndShowsItsOptions() {
        AppTest.login("13800000004", "123456");
        View card = openBetList();
        assertEquals("1001", lastPoll().getString("roomId"));
        assertEquals("Will Luna hit the high note?", text(card, R.id.tv_name));
        assertEquals("Yes", text(card, R.id.tv_left_top));
        assertEquals("Odds 1.8", text(card, R.id.tv_left_bottom));
        assertEquals("No", text(card, R.id.tv_right_top));
        assertEquals("Odds 2.1", text(card, R.id.tv_right_bottom));
        // Only the end of the coin label is checked, leaving any text before the number free.
        assertTrue(text(room, R.id.tv_bet_coin).endsWith("3000"));

        int polls = server().received("guessPoll").size();
        // Advancing the main looper clock by three seconds lets the next poll go out, which the
        // server then records.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        waitFor(() -> server().received("guessPoll").size() > polls);
    }

    @Test
    public void stakeAndMyStakeCloseWithBackOrTapOutside() {
        AppTest.login("13800000004", "123456");
        View card = openBetList();
        card.findViewById(R.id.fl_left).performClick();
        AppTest.idle();
        SetBetCoinView stake = room.findViewById(R.id.view_setbetcoin);
        assertTrue(stake.isShowing());
        assertEquals("Stake on Yes against No", text(stake, R.id.tv_setbet_option));
        // One back press closes the stake view.
        back();
        assertFalse(stake.isShowing());

        // the server holds 200 coins of this user on "Yes"
        card.findViewById(R.id.tv_history_btn).performClick();
        // The my-stake view loads from the server, so the looper clock is advanced one second
        // before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ShowBetResultView mine = room.findViewById(R.id.view_showresult);
        assertTrue(mine.isShowing());
        assertEquals("200", text(mine, R.id.tv_coin));
        assertEquals("360", text(mine, R.id.tv_win_coin));
        ViewGroup panel = room.findViewById(R.id.bet_fragment_container);
        // The first tap closes only the my-stake view while the panel keeps its one child; the
        // second tap then empties the panel.
        tapOnVideo();
        assertFalse(mine.isShowing());
        assertEquals(1, panel.getChildCount());

        tapOnVideo();
        assertEquals(0, panel.getChildCount());
    }

    @Test
    public void pagesStackInThePanel() {
        AppTest.login("13800000004", "123456");
        openBetList();
        room.findViewById(R.id.btn_bet_rank).performClick();
        AppTest.idle();
        assertEquals(server().baseUrl() + "m/guess/rank.htm", pageUrl(room.findViewById(R.id.bet_entrance_container)));

        room.findViewById(R.id.btn_bet_more).performClick();
        // The more menu is a popup window, reached as the application's latest popup.
        PopupWindow more = shadowOf(main.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.ll_bet_more_introcution).performClick();
        AppTest.idle();
        assertEquals(server().baseUrl() + "m/guess/intro.htm", pageUrl(room.findViewById(R.id.bet_entrance_container)));

        // Two back presses pop the two stacked pages, removing the page container and showing the
        // bet list again.
        back();
        back();
        assertEquals(null, room.findViewById(R.id.bet_h5_container));
        assertEquals(View.VISIBLE, room.findViewById(R.id.rv_bet_list).getVisibility());
    }

    @Test
    public void coinIntroAndMallOpenOverTheRoom() {
        AppTest.login("13800000004", "123456");
        openBetList();
        room.findViewById(R.id.tv_bet_coin).performClick();
        AppTest.idle();
        assertEquals(server().baseUrl() + "m/guess/coin.htm", pageUrl(room.findViewById(R.id.view_h5_container)));

        room.findViewById(R.id.btn_bet_mall).performClick();
        Intent mall = shadowOf(main).getNextStartedActivity();
        assertEquals(server().baseUrl() + "m/guess/mall.htm", mall.getStringExtra("url"));
    }

    @Test
    public void loginReloadsTheList() {
        LoginManager.getInstance().logout();
        int polls = server().received("guessPoll").size();
        // Logged out, the panel opens but sends no poll, so the count stays the same.
        openBetPanel(0);
        AppTest.idle();
        assertEquals(polls, server().received("guessPoll").size());

        // Logging in while the panel is open must be enough for it to load the list and poll for
        // room 1001.
        AppTest.login("13800000004", "123456");
        RecyclerView list = room.findViewById(R.id.rv_bet_list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("1001", lastPoll().getString("roomId"));
    }

    @Test
    public void recommendGridShowsServerRoomsAndFilters() {
        // room 1003 has no bet of its own
        openBetPanel(2);
        View grid = room.findViewById(R.id.rv_other_room);
        waitFor(() -> texts(grid, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("Luna", "Kai"), texts(grid, R.id.tv_name));
        assertEquals(Arrays.asList("12 joined", "7 joined"), texts(grid, R.id.tv_count));

        room.findViewById(R.id.rl_select_status).performClick();
        PopupWindow filters = shadowOf(main.getApplication()).getLatestPopupWindow();
        RecyclerView options = filters.getContentView().findViewById(R.id.recycleView);
        // The popup's list gets no layout pass here, so it is measured and laid out by hand at 400
        // by 400 to create its rows.
        options.measure(0, 0);
        options.layout(0, 0, 400, 400);
        // The filter row is found by its label's place in the list, not by a fixed index.
        options.getChildAt(texts(options, R.id.tv_type).indexOf("Arena Heroes")).performClick();
        waitFor(() -> texts(grid, R.id.tv_name).equals(Arrays.asList("Kai")));
        List<com.alibaba.fastjson.JSONObject> asked = server().received("guessRecommend");
        // The last recommend request must carry filterType 1 for this choice.
        assertEquals("1", asked.get(asked.size() - 1).getString("filterType"));
        assertEquals("Arena Heroes", text(room, R.id.tv_select_status));

        ((View) grid.findViewById(R.id.tv_name).getParent()).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Tapping the first grid card opens a room whose id is in the intent data's query.
        assertEquals("1002", open.getData().getQueryParameter("roomId"));
    }

    /** Plays the feed's room at the position and taps its bet icon. */
    private void openBetPanel(int position) {
        main = AppTest.startMain().get();
        room = AppTest.playRoom(main, position);
        ViewGroup icons = room.findViewById(R.id.ll_bottom_all_button);
        // the room's own answer, which names its bet, comes after the swipe: a tap before it finds none
        waitFor(() -> icons.getChildCount() > 0 && !TextUtils.isEmpty(main.getBetManager().getRoomId()));
        // The tap waits for the room's answer above, since the bet icon has no bet to open before
        // it.
        AppTest.bottomIcon(room, "guess").performClick();
        AppTest.idle();
    }

    /** Opens the panel in room 1001, which has a bet; returns the bet's card. */
    private View openBetList() {
        openBetPanel(0);
        RecyclerView list = room.findViewById(R.id.rv_bet_list);
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    private com.alibaba.fastjson.JSONObject lastPoll() {
        List<com.alibaba.fastjson.JSONObject> polls = server().received("guessPoll");
        return polls.get(polls.size() - 1);
    }

    private void back() {
        // A full press needs both the down and the up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTest.idle();
    }

    private void tapOnVideo() {
        long t = SystemClock.uptimeMillis();
        // Down and up share the point (10, 10) and are 50 ms apart, so they form one short tap.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTest.idle();
    }

    private static String pageUrl(View container) {
        WebView page = (WebView) find(container, WebView.class);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The topmost view of this type under view. */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are visited last to first, so among siblings the one drawn on top is found
            // first; the search goes depth-first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of every view with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            // Children are walked in order and depth-first, so the list follows the view tree's
            // order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
