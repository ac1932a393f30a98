package com.jalvebex.miroro.lite.view.main;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A playing room opened from the feed: its bet notifier, its bottom bar and chat, its line change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View room;

    @Before
    public void start() {
        AppTest.login("13800000004", "123456");
        controller = AppTest.startMain();
        main = controller.get();
    }

    /** The bus is static: a screen left running would hear the next test's events. */
    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void runningBetShowsInTheNotifierOnceThePanelPolled() {
        // room 1001 has a running bet
        play(0);
        View notifier = room.findViewById(R.id.interact_notifier);
        assertEquals(null, notifier.findViewById(R.id.tv_bet_notifier_subject));

        // the room's own answer, which names its bet, comes after the swipe: a tap before it finds none
        waitFor(() -> !TextUtils.isEmpty(main.getBetManager().getRoomId()));
        AppTest.click(AppTest.bottomIcon(room, "guess"));
        RecyclerView list = room.findViewById(R.id.rv_bet_list);
        waitFor(() -> list.getChildCount() > 0);
        // the notifier turns its pages (the room's vote and draws too) until the bet's shows
        waitFor(() -> notifier.isShown() && notifier.findViewById(R.id.tv_bet_notifier_subject) != null);
        assertEquals("Will Luna hit the high note?",
                ((TextView) notifier.findViewById(R.id.tv_bet_notifier_subject)).getText().toString());
    }

    @Test
    public void inputAndChatRowsReadInPkAndNormalRooms() {
        // room 1001 is in a PK
        play(0);
        waitFor(() -> room.findViewById(R.id.rl_pk).getVisibility() == View.VISIBLE);
        AppTest.idle();
        assertReadable(rect(room.findViewById(R.id.rl_pk)));

        // room 1003 is not (a new screen: the swipe guide shows over this one by now)
        stop();
        start();
        play(2);
        assertReadable(rect(room.findViewById(R.id.video)));
    }

    @Test
    public void changingTheLineNamesLineAndQuality() {
        play(0);
        AppTest.click(AppTest.bottomIcon(room, "more"));
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ViewGroup lines = popup.getContentView().findViewById(R.id.ll_playlist);
        waitFor(() -> lines.getChildCount() > 0);
        RadioGroup line1 = lines.getChildAt(0).findViewById(R.id.rg_defi);
        for (int i = 0; i < line1.getChildCount(); i++) {
            if (((RadioButton) line1.getChildAt(i)).getText().toString().equals("SD")) {
                line1.getChildAt(i).performClick();
            }
        }
        AppTest.idle();
        // the notice over the room's video
        TextView toast = room.findViewById(R.id.video).findViewById(R.id.tv_change_lines);
        assertEquals("Switching to line Line 1 SD, please wait", toast.getText().toString());
    }

    /** Plays the feed's room at the position and waits for its bottom icons. */
    private void play(int position) {
        room = AppTest.playRoom(main, position);
        ViewGroup icons = room.findViewById(R.id.ll_bottom_all_button);
        waitFor(() -> icons.getChildCount() > 0 && room.findViewById(R.id.rv_msg).getHeight() > 0);
    }

    /** The input's hint fits its width on one line, and every chat row is below what covers the top. */
    private void assertReadable(Rect top) {
        TextView input = room.findViewById(R.id.tv_bottom_input);
        float textWidth = input.getPaint().measureText(input.getText().toString());
        assertTrue(textWidth + " in " + input.getWidth(),
                textWidth <= input.getWidth() - input.getTotalPaddingLeft() - input.getTotalPaddingRight());
        RecyclerView rows = room.findViewById(R.id.rv_msg);
        assertTrue(rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Rect row = rect(rows.getChildAt(i));
            assertTrue(row + " under " + top, row.top >= top.bottom);
        }
    }

    private static Rect rect(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }
}
