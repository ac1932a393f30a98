/*
 * Drives the detail panel of the feed's first room, 1001, on MainActivity and checks its chat:
 * sending, the refusal of blank, repeated, too fast or logged-out input, messages coming from the
 * server, switching the play line, emoji, hot words and message filters. Each test calls openRoom
 * first, which starts the screen, sets the login state, finds the MainFragment, swipes its live
 * panel left and clears the static send time. The room view it finds is then shared by send, chat
 * and the other lookups. What the app shows is read back by walking view trees (texts, grids,
 * popup), and what it sent is read from the room's messages in AppTest.server(). closeMain
 * destroys the activity after each test.
 */
package com.jalvebex.miroro.lite.view.main;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.view.mine.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.record.player.lite.RecVideoView;
import tv.miroro.zues.widget.span.DrawableImageSpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playing room's detail view, opened from the main screen's first room as a user does: a left
 * swipe from the feed; chat goes to and comes from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSubDetailViewTest {
    /**
     * The room id the first feed page is expected to have. serverChat reads this room's messages.
     */
    private static final String ROOM = "1001";
    private ActivityController<MainActivity> controller;
    /**
     * Set by openRoom. If the manager held several MainFragments, the last one in its list would
     * be kept.
     */
    private MainFragment fragment;
    /**
     * The feed's first laid-out child, taken right after the swipe. All the helpers search under
     * it.
     */
    private View room;

    /** The first room's detail, logged in as the given phone (none: logged out). */
    private void openRoom(String phone) {
        controller = AppTest.startMain();
        MainActivity main = controller.get();
        // Login comes after startMain and uses a fixed password. A null phone logs out instead, so
        // the test starts logged out whatever state LoginManager holds.
        if (phone != null) {
            AppTest.login(phone, "123456");
        } else {
            LoginManager.getInstance().logout();
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                fragment = (MainFragment) f;
            }
        }
        // Calls the panel's swipe handler directly instead of dispatching touches, then takes
        // child 0 as the room page.
        fragment.livePanel.onSwipedLeft();
        room = ((RecyclerView) main.findViewById(R.id.rv_content)).getChildAt(0);
        // the room's expand info has come once the emoji button shows; the last send is long past
        AppTest.waitFor(() -> room.findViewById(R.id.iv_btn_emoji).getVisibility() == View.VISIBLE);
        passSendInterval();
    }

    private static void passSendInterval() {
        // the last send time is static and outlives the test that set it, while the clock restarts
        try {
            // Reflection writes 0 to the private static lastSendTime. Passing null as the target
            // works because the field is static.
            java.lang.reflect.Field last = MainSubDetailView.class.getDeclaredField("lastSendTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Also runs the main looper and its clock 4 s forward, so a send checked against that
        // clock is not counted as too fast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @After
    public void closeMain() {
        // Every test calls openRoom first, and its first step sets controller, so controller is
        // set here. idle then runs what the destroy posted.
        controller.pause().stop().destroy();
        AppTest.idle();
    }

    private void send(String text) {
        // Follows a user's order: tapping the input label opens the editor, then the text is set
        // and send is tapped. idle lets the send run before the caller checks.
        room.findViewById(R.id.tv_bottom_input).performClick();
        ((EditText) room.findViewById(R.id.et_bottom_input)).setText(text);
        room.findViewById(R.id.tv_btn_send).performClick();
        AppTest.idle();
    }

    /** What the chat list shows, row texts one a line. */
    private String chat() {
        StringBuilder shown = new StringBuilder();
        RecyclerView list = room.findViewById(R.id.rv_msg);
        // Walks each laid-out chat row. texts adds only TextViews that are shown, so hidden parts
        // of a row stay out of the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), shown);
        }
        return shown.toString();
    }

    private static void texts(View view, StringBuilder shown) {
        // isShown is false when the view or any of its ancestors is not visible.
        if (view instanceof TextView && view.isShown()) {
            shown.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** The contents of the room's chat on the server. */
    private static List<String> serverChat() {
        List<String> contents = new ArrayList<>();
        // Collects each server message's "content" field in the order chatMessages returns them.
        // The contains and frequency checks run on this list.
        for (JSONObject message : AppTest.server().chatMessages(ROOM)) {
            contents.add(message.getString("content"));
        }
        return contents;
    }

    private static View popup() {
        // The latest PopupWindow the application shadow recorded, which can be one opened earlier
        // in the same test. null when none has been shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    @Test
    public void sentMessageIsStoredAndShows() {
        openRoom("13800000003");
        send("Good evening");
        // The server copy is awaited first. The chat list is then read, and its text doubles as
        // the failure message.
        AppTest.waitFor(() -> serverChat().contains("Good evening"));
        assertTrue(chat(), chat().contains("Good evening"));
    }

    @Test
    public void sameMessageTwiceIsRefused() {
        openRoom("13800000003");
        send("Encore");
        AppTest.waitFor(() -> serverChat().contains("Encore"));
        // Clears the interval between the two sends, so the refusal comes from the repeated text
        // and not from sending too fast.
        passSendInterval();
        send("Encore");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_same_content),
                ShadowToast.getTextOfLatestToast());
        // Idling before counting lets a second request reach the server if one was made. Exactly
        // one copy must be there.
        AppTest.idle();
        assertEquals(1, Collections.frequency(serverChat(), "Encore"));
    }

    @Test
    public void serverRoomMessageShows() {
        openRoom("13800000003");
        // Posted on the server side by user 10002, so it reaches the screen only through the app's
        // own chat updates and not through send.
        AppTest.server().say(ROOM, 10002, "Hello from Kai");
        AppTest.waitFor(() -> chat().contains("Hello from Kai"));
    }

    @Test
    public void pickedLineRestartsPlay() {
        openRoom("13800000003");
        // the play address is asked for when the feed shows the room, apart from the detail's requests
        AppTest.waitFor(() -> MainScreenTest.playing(controller.get(), ROOM));
        RecVideoView video = room.findViewById(R.id.view_video);
        // The first play address is the hd stream. getPlayInfo is passed as the failure message.
        assertTrue(video.getPlayInfo(), video.getPlayInfo().contains("live/1001_hd.flv"));
        // The "more" icon opens a popup, and its second radio button picks the other line. The
        // wait needs both the sd address and the video playing again.
        AppTest.bottomIcon(room, "more").performClick();
        AppTest.waitFor(() -> popup() != null && popup().findViewById(R.id.radiobutton_2) != null);
        popup().findViewById(R.id.radiobutton_2).performClick();
        AppTest.waitFor(() -> video.getPlayInfo().contains("live/1001_sd.flv") && video.isPlaying());
    }

    @Test
    public void insertedEmojiShowsAsImage() {
        openRoom("13800000003");
        ImageView emoji = room.findViewById(R.id.iv_btn_emoji);
        // Before any tap, the button shows the im_emoji drawable.
        assertEquals(R.drawable.im_emoji, shadowOf(emoji.getDrawable()).getCreatedFromResId());
        room.findViewById(R.id.tv_bottom_input).performClick();
        emoji.performClick();
        AppTest.idle();
        GridView grid = room.findViewById(R.id.emoji_gridView);
        // Clicking the first cell (position 0, id 0) puts its code text in the input. The span
        // check shows the code is drawn as one image, not as plain text.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        EditText input = room.findViewById(R.id.et_bottom_input);
        assertEquals("[1_smile]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), DrawableImageSpan.class).length);

        // the large emojis of type 1 page five a row, as their pager counts them
        List<GridView> grids = new ArrayList<>();
        grids(room, grids);
        // Counts the grids whose first item has category "1". Exactly one such grid is expected,
        // and each one must have five columns.
        int large = 0;
        for (GridView g : grids) {
            if ("1".equals(((EmojiItem) g.getAdapter().getItem(0)).category)) {
                assertEquals(5, g.getNumColumns());
                large++;
            }
        }
        assertEquals(1, large);
    }

    private static void grids(View view, List<GridView> found) {
        // Stops at a GridView without looking inside it. Other groups are searched depth first, in
        // child order.
        if (view instanceof GridView) {
            found.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void hotWordIsSent() {
        openRoom("13800000003");
        room.findViewById(R.id.btn_hotword).performClick();
        AppTest.idle();
        // Row 1 of the hot-word list. Its tv_name text is read before the click, so the wait can
        // look for the same word on the server.
        RecyclerView words = popup().findViewById(R.id.popup_list);
        String word = ((TextView) words.getChildAt(1).findViewById(R.id.tv_name)).getText().toString();
        words.getChildAt(1).performClick();
        AppTest.waitFor(() -> serverChat().contains(word));
    }

    @Test
    public void blankOrTooFastIsNotSent() {
        openRoom("13800000003");
        // Three sends with no reset between them. The blank one is dropped, First goes out, and
        // Second comes too soon after First, so the latest toast is the too-fast one.
        send("   ");
        send("First");
        send("Second");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_too_fast),
                ShadowToast.getTextOfLatestToast());
        AppTest.waitFor(() -> serverChat().contains("First"));
        // Idles after First has arrived, so that a late Second would have reached the server
        // before the check.
        AppTest.idle();
        assertFalse(serverChat().contains("Second"));
    }

    @Test
    public void sendingNeedsLogin() {
        // Logged out, a send leaves nothing in the chat list and nothing on the server.
        openRoom(null);
        send("Anyone here?");
        AppTest.idle();
        assertFalse(chat().contains("Anyone here?"));
        assertFalse(serverChat().contains("Anyone here?"));
    }

    @Test
    public void filtersDropSystemRowsAndSmallGifts() {
        openRoom("13800000003");
        // The settings button opens the filter popup, and row 1 toggles system messages.
        room.findViewById(R.id.btn_set).performClick();
        AppTest.idle();
        RecyclerView filters = popup().findViewById(R.id.recycler_view);
        filters.getChildAt(1).performClick();   // no system messages
        String user = "\"user\":{\"uid\":10002,\"nickname\":\"Kai\"}";
        // The packet goes straight to showDanmu. It holds two system notices (type 2) with filter
        // set to true and to false, and two gifts (type 3) from user 10002 worth 100 and 50000
        // points. The larger gift has a combo count and an icon on the test server.
        fragment.showDanmu(JSON.parseObject("{\"items\":["
                + "{\"id\":1,\"type\":2,\"content\":\"Filtered notice\",\"metaInfo\":{\"filter\":true}},"
                + "{\"id\":2,\"type\":2,\"content\":\"Kept notice\",\"metaInfo\":{\"filter\":false}},"
                + "{\"id\":3,\"type\":3,\"content\":\"small gift\"," + user + ",\"metaInfo\":{\"gift\":{\"id\":5,\"point\":100}}},"
                + "{\"id\":4,\"type\":3,\"content\":\"big gift\"," + user + ",\"metaInfo\":{\"ucombo\":12,"
                + "\"gift\":{\"id\":6,\"point\":50000,\"icon\":\"" + AppTest.server().baseUrl() + "gift/6.gif\"}}}"
                + "]}", DanmuFullVo.class));
        AppTest.idle();
        // The chat is read before row 1 is clicked again, which toggles the system-message filter
        // back.
        String shown = chat();
        filters.getChildAt(1).performClick();
        // Only the notice marked filter true and the 100-point gift are dropped.
        assertTrue(shown, shown.contains("Kept notice") && shown.contains("big gift"));
        assertFalse(shown, shown.contains("Filtered notice") || shown.contains("small gift"));
    }
}
