/*
 * Opens the system message list from the side menu and checks the server's messages, their links
 * and paging. A login is made first only when no session exists. Tests run in name order, so the
 * list test sees the three seeded messages before refreshArmsLoadMoreAgainForNewMessages adds
 * forty more on the server, and those forty stay there.
 */
package com.jalvebex.miroro.lite.view.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** System messages, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageTest {
    private ActivityController<MsgActivity> messages;
    private RecyclerView list;

    @Before
    public void openMessages() {
        // The session carries over between tests, so the login runs only when none is left.
        if (!AppUtils.isLoggedIn()) {
            AppTest.login("13800000002", "123456");
        }
        messages = AppTest.open(AppTest.openMenu(), R.id.ll_msg, MsgActivity.class);
        list = messages.get().findViewById(R.id.rv_main);
    }

    private int rows() {
        // The adapter is null until the first load, and that counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private String text(int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // scroll or wait first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsServersMessagesNewestFirstWithTheirLinks() {
        waitFor(() -> rows() == 3);
        assertEquals("PK battles every night this week.", text(0, R.id.tv_content));
        assertEquals("Spam and insults lead to a ban.", text(1, R.id.tv_content));
        assertEquals("Thanks for joining. Follow a room to hear when it goes live.", text(2, R.id.tv_content));
        View welcomeLink = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_url);
        // The welcome message shows no link view, while the first row's link is tapped below.
        assertEquals(View.GONE, welcomeLink.getVisibility());

        // Tapping a link starts a screen that carries the page address in its "url" extra.
        AppTest.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_url));
        Intent web = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(server().baseUrl() + "m/activity/pk-week.htm", web.getStringExtra("url"));
    }

    /** Scrolls to the end of the list, which asks for the next page while there is one. */
    private void scrollToEnd() {
        // The distance is large enough to reach the bottom whatever the row height.
        list.scrollBy(0, 100000);
        AppTest.idle();
    }

    /** The operators send 20 more messages; back on the screen, the list shows the newest page. */
    private void twentyMoreAndReturn(String newest) {
        for (int i = 0; i < 20; i++) {
            server().addMessage("Notice", newest + i, "");
        }
        // Pausing and resuming makes the screen load again, and the list drops back to a first
        // page of 20.
        messages.pause().resume();
        waitFor(() -> rows() == 20);
        list.scrollToPosition(0);
        AppTest.idle();
        // Newest first: the last message added, numbered 19, sits at the top.
        assertEquals(newest + 19, text(0, R.id.tv_content));
    }

    /** Runs after the list test (it adds messages): pages through to the end, then refreshes. */
    @Test
    public void refreshArmsLoadMoreAgainForNewMessages() {
        // Worked through: 3 rows; 20 added makes 23 on the server, and the first page shows 20;
        // scrolling loads the other 3 for 23. 20 more makes 43; the refresh shows 20, and
        // scrolling loads a second page of 20 for 40.
        waitFor(() -> rows() == 3);
        twentyMoreAndReturn("First ");
        scrollToEnd();
        waitFor(() -> rows() == 23);
        twentyMoreAndReturn("Second ");
        scrollToEnd();
        waitFor(() -> rows() == 40);
    }
}
