/*
 * Robolectric tests that drive the user space screen, HomeActivity, end to end against the server
 * reached through AppTest. Each test enters through openSpace, which starts the main screen, waits
 * for its own space page to show Luna, and follows a user card's home button into a freshly built
 * HomeActivity. The helpers then find rows by scrolling the RecyclerView one adapter position at a
 * time, open a post's comment sheet, tap views through the activity's touch dispatch, and confirm
 * the newest dialog. Tests that change data log in first, read the server's state before acting,
 * and use waitFor until both the server and the views show the change.
 */
package com.jalvebex.miroro.lite.view.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.widget.thumbup.ThumbUpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.miroro.record.player.lite.RecVideoView;

import static com.jalvebex.miroro.lite.AppTest.idle;
import static com.jalvebex.miroro.lite.AppTest.login;
import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Opens a user's space the way the user card's home button does. */
    static HomeActivity openSpace(long uid) {
        // The main screen comes first because the user card is shown over it, and the Intent its
        // home button starts is later read from this activity's shadow.
        MainActivity main = AppTest.startMain().get();
        // the feed's room shows Luna on the main screen's own space page, which shares the shown space
        final TextView mainTitle = main.getHomeController().getView().findViewById(R.id.tv_title);
        waitFor(() -> "Luna".contentEquals(mainTitle.getText()));
        final UserCardDialog card = new UserCardDialog(main);
        card.showUserCard(uid);
        // A non-empty nickname is the sign that the card's user request has answered, so the home
        // button is pressed only after that.
        waitFor(() -> ((TextView) card.findViewById(R.id.tv_user_nickname)).length() > 0);
        card.findViewById(R.id.tv_home).performClick();
        // In Robolectric a click that starts an activity only records the Intent; it is taken here
        // and built into a real HomeActivity, where setup() runs create, start and resume.
        Intent next = shadowOf(main).getNextStartedActivity();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final RecyclerView list = home.findViewById(R.id.rv_content);
        // Both conditions must hold: a filled title shows the profile is in, and more than two
        // items shows the list holds posts and not only its first rows.
        waitFor(() -> ((TextView) home.findViewById(R.id.tv_title)).length() > 0 && list.getAdapter().getItemCount() > 2);
        return home;
    }

    /** The post texts the list holds, top to bottom (scrolls through it). */
    static List<String> posts(HomeActivity home) {
        // Rows are visited by adapter position rather than by child index, because a RecyclerView
        // keeps only on-screen children; rowAt scrolls each position into view first.
        List<String> texts = new ArrayList<>();
        RecyclerView list = home.findViewById(R.id.rv_content);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = rowAt(list, p);
            // Only rows that have a like view count as posts, so rows without one are left out,
            // and a position that still has no holder is skipped.
            if (row != null && row.findViewById(R.id.view_like) != null) {
                texts.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Scrolls so the item gets laid out, runs pending work on the main looper with idle() so that
     * layout happens, then asks for the holder; returns null if the position still has no bound
     * holder.
     */
    static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The row whose text is given, found in a list of posts or comments. */
    static View row(RecyclerView list, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = rowAt(list, p);
            TextView content = row == null ? null : row.findViewById(R.id.tv_content);
            if (content != null && text.equals(content.getText().toString())) {
                return row;
            }
        }
        fail("no row " + text);
        return null;
    }

    static View postRow(HomeActivity home, String text) {
        return row((RecyclerView) home.findViewById(R.id.rv_content), text);
    }

    /**
     * Clicks the post's comment button, then waits until the sheet is visible and its own list
     * holds at least one comment, so callers can look up comment rows straight away.
     */
    static HomeCommentView openComments(HomeActivity home, String post) {
        postRow(home, post).findViewById(R.id.tv_comment).performClick();
        final HomeCommentView sheet = home.findViewById(R.id.view_comment);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE && commentList(sheet).getAdapter().getItemCount() > 0);
        return sheet;
    }

    /**
     * The sheet's list uses the same id, rv_content, as the post list, so the search must start
     * from the sheet; started from the activity it could return the post list.
     */
    static RecyclerView commentList(HomeCommentView sheet) {
        return sheet.findViewById(R.id.rv_content);
    }

    /** A finger's tap on the middle of the view, through the activity's touch dispatch. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is the centre of the view in window coordinates: a view at (100, 400) that is
        // 200 by 80 is tapped at (200, 440).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP share one down time, and UP comes 50 ms later; idle() then runs whatever the
        // events posted.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button's id comes from the tv.miroro.zues library's resources, not the app's
        // R, and the press goes to the most recently shown dialog.
        dialog.findViewById(tv.miroro.zues.R.id.zues_dialog_confirm).performClick();
        idle();
    }

    @Test
    public void spaceShowsServerTimeline() {
        HomeActivity home = openSpace(10001);
        assertEquals("Luna", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        // Only rows with a like view are listed, in list order, so this pins both which posts
        // exist and their order.
        assertEquals(Arrays.asList("Rehearsal clip", "Thanks for the gifts tonight!"), posts(home));
        RecyclerView list = home.findViewById(R.id.rv_content);
        assertEquals("Luna", ((TextView) rowAt(list, 1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void loadMorePagesByBreakpoint() {
        final HomeActivity home = openSpace(10003);
        // The first page for user 10003 holds 20 posts.
        assertEquals(20, posts(home).size());
        final RecyclerView list = home.findViewById(R.id.rv_content);
        list.scrollToPosition(0);
        idle();
        // A scroll far past the end reaches the bottom and triggers the next page; 23 items then
        // means 21 posts plus the two items that are not posts.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        List<String> expected = new ArrayList<>();
        // Posts run newest first, #21 down to #1, so the first page held #21 to #2 and the second
        // page must add only #1; this exact list shows the new page continues from the last post
        // with no repeat and no gap.
        for (int i = 21; i >= 1; i--) {
            expected.add("Night talk #" + i);
        }
        assertEquals(expected, posts(home));
    }

    @Test
    public void likeIsCountedOnServer() {
        login("13800000003", "123456");
        HomeActivity home = openSpace(10001);
        // The server's like count for post 9001 is read before the click, so the check stays
        // relative to whatever likes already exist.
        final int before = server().ups(9001).size();
        final ThumbUpView like = postRow(home, "Thanks for the gifts tonight!").findViewById(R.id.view_like);
        like.performClick();
        // Waits for both sides: the server's list grows by one and the view turns selected.
        waitFor(() -> server().ups(9001).size() == before + 1 && like.isSelected());
        // The test expects the liker to be uid 10003, the user logged in with this number, and the
        // view's label to show the new total as text.
        assertTrue(server().ups(9001).contains(10003L));
        assertEquals(String.valueOf(before + 1), like.getText().toString());
    }

    @Test
    public void commentPostedThenDeletedLeavesServerAsBefore() {
        login("13800000002", "123456");
        HomeActivity home = openSpace(10001);
        // The full comment list is kept, not only its size, so the end of the test can compare
        // contents.
        final List<JSONObject> before = server().comments(9001);
        final HomeCommentView sheet = openComments(home, "Thanks for the gifts tonight!");
        // a reply to Tom's comment
        row(commentList(sheet), "Lovely show").findViewById(R.id.tv_content).performClick();
        EditText input = sheet.findViewById(R.id.edt_comment);
        // Clicking a comment's text turns the input into a reply, and the hint names the comment's
        // author.
        assertEquals("Reply to Tom", input.getHint().toString());
        input.setText("Great night");
        sheet.findViewById(R.id.btn_send).performClick();
        // The sheet must reach the same count as the server, so the sheet is expected to show
        // every comment on the post.
        waitFor(() -> server().comments(9001).size() == before.size() + 1
                && commentList(sheet).getAdapter().getItemCount() == before.size() + 1);
        // The new comment is at index 0 of the server's list, and its replyUid is Tom's uid,
        // 10004.
        assertEquals("Great night", server().comments(9001).get(0).getString("content"));
        assertEquals(10004L, server().comments(9001).get(0).getLongValue("replyUid"));

        View mine = row(commentList(sheet), "Great night");
        // The delete button is hidden on another user's comment but usable on the user's own,
        // which is clicked next.
        assertEquals(View.GONE, row(commentList(sheet), "Lovely show").findViewById(R.id.btn_delete).getVisibility());
        mine.findViewById(R.id.btn_delete).performClick();
        // Deleting asks first; the comment is removed only after the dialog is confirmed.
        confirm();
        waitFor(() -> server().comments(9001).size() == before.size());
        // Equality with the saved list, not just its size, shows the delete removed the new
        // comment and nothing else.
        assertEquals(before, server().comments(9001));
        waitFor(() -> commentList(sheet).getAdapter().getItemCount() == before.size());
    }

    @Test
    public void subscribeThenUnsubscribeWithConfirm() {
        login("13800000003", "123456");
        HomeActivity home = openSpace(10002);
        final View subscribe = home.findViewById(R.id.ll_subscribe);
        subscribe.performClick();
        // The first click subscribes at once; the second click, on a selected button, opens a
        // confirm dialog before unsubscribing.
        waitFor(() -> server().follows(10003).contains(10002L) && subscribe.isSelected());
        subscribe.performClick();
        confirm();
        waitFor(() -> !server().follows(10003).contains(10002L) && !subscribe.isSelected());
    }

    @Test
    public void reportUserReachesServer() {
        login("13800000002", "123456");
        HomeActivity home = openSpace(10001);
        final int before = server().received("report").size();
        home.findViewById(R.id.btn_report).performClick();
        // The report dialog lists its reasons as children of this container, and the first one is
        // picked.
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_report_container);
        reasons.getChildAt(0).performClick();
        confirm();
        waitFor(() -> server().received("report").size() == before + 1);
        // Index before is the first report this test added, since the count was taken before
        // clicking.
        JSONObject report = server().received("report").get(before);
        assertEquals("10001", report.getString("reportedUid"));
        // Both fields are sent as strings: the reported uid, and type "2" for the first reason.
        assertEquals("2", report.getString("type"));
    }

    @Test
    public void headerPhotoOpensViewer() {
        HomeActivity home = openSpace(10001);
        ViewPager carousel = home.findViewById(R.id.vp_header);
        // The click goes to the first page of the header carousel.
        carousel.getChildAt(0).performClick();
        idle();
        View viewer = home.findViewById(R.id.timeline_detail_view);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        // The viewer's title shows position and total, and its id comes from the
        // tv.miroro.poseidon library; a single header photo reads "1/1".
        assertEquals("1/1", ((TextView) viewer.findViewById(tv.miroro.poseidon.R.id.tv_title)).getText().toString());
    }

    @Test
    public void videoPlaysPausesAndCloses() {
        final HomeActivity home = openSpace(10001);
        postRow(home, "Rehearsal clip").findViewById(R.id.iv_video).performClick();
        final View viewer = home.findViewById(R.id.timeline_detail_view);
        final RecVideoView video = viewer.findViewById(R.id.view_video);
        // The clip starts playing on its own once the viewer opens.
        waitFor(video::isPlaying);
        // the viewer's own controls take the touch
        View play = viewer.findViewById(R.id.ct_play);
        tap(home, play);
        assertFalse(video.isPlaying());
        tap(home, play);
        waitFor(video::isPlaying);
        // releasing the seek bar at its middle seeks to the middle of the 30 s clip
        tap(home, viewer.findViewById(R.id.sb_video));
        // The position may land anywhere within 1000 ms of 15000.
        assertEquals(15000, video.getCurrentPosition(), 1000);

        // Back while the viewer is open must close the viewer and stop the video without finishing
        // the activity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> viewer.getVisibility() == View.GONE);
        assertFalse(video.isPlaying());
        assertFalse(home.isFinishing());
    }

    @Test
    public void commentSheetClosesOnlyOnTapOutside() {
        HomeActivity home = openSpace(10001);
        HomeCommentView sheet = openComments(home, "Thanks for the gifts tonight!");
        idle();
        // tap is used rather than performClick so the sheet's outside-tap check sees a real touch;
        // a tap on its own title bar is inside the sheet and must leave it open, while the
        // activity's title bar lies outside and closes it.
        tap(home, sheet.findViewById(R.id.ll_title));
        idle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        tap(home, home.findViewById(R.id.rl_title));
        waitFor(() -> sheet.getVisibility() == View.GONE);
    }

    @Test
    public void sendWorksAfterBlankKeyboardSend() {
        login("13800000004", "123456");
        HomeActivity home = openSpace(10001);
        final int before = server().comments(9001).size();
        HomeCommentView sheet = openComments(home, "Thanks for the gifts tonight!");
        EditText input = sheet.findViewById(R.id.edt_comment);
        // A blank text sent from the keyboard must post nothing and leave the send button working.
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        input.setText("See you tomorrow");
        tap(home, sheet.findViewById(R.id.btn_send));
        // Exactly one new comment on the server shows the blank text was never sent.
        waitFor(() -> server().comments(9001).size() == before + 1);
        assertEquals("See you tomorrow", server().comments(9001).get(0).getString("content"));
    }

    @Test
    public void postOwnerMayDeleteOthersComments() {
        login("13800000001", "123456");
        HomeActivity home = openSpace(10001);
        HomeCommentView sheet = openComments(home, "Thanks for the gifts tonight!");
        // The user logged in here is expected to own the post, so delete shows even on Tom's
        // comment.
        View tomsComment = row(commentList(sheet), "Lovely show");
        assertEquals(View.VISIBLE, tomsComment.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void switchingUserDropsPreviousHeader() {
        MainActivity main = AppTest.startMain().get();
        // The main screen's space page is a HomeFragment, and its title and list are found inside
        // the fragment's view.
        final HomeFragment page = main.getHomeController();
        final TextView title = page.getView().findViewById(R.id.tv_title);
        // the feed's first room is Luna's; a second request for her could answer after Kai's
        waitFor(() -> "Luna".contentEquals(title.getText()));
        // Switches the page to user 10002 while the request for Luna may still be in flight.
        main.updateRoomId(10002);
        // Kai's space has not arrived yet: report acts on nobody, not on Luna
        Dialog shown = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.btn_report).performClick();
        // The latest dialog is unchanged, so the report button did nothing while no space was
        // loaded.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        waitFor(() -> "Kai".contentEquals(title.getText()));
        RecyclerView list = page.getView().findViewById(R.id.rv_content);
        // Once Kai's space arrives, position 1 must name Kai; a late answer for Luna must not
        // overwrite it.
        assertEquals("Kai", ((TextView) rowAt(list, 1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void backClosesEmojiPanelThenSheetThenScreen() {
        HomeActivity home = openSpace(10001);
        HomeCommentView sheet = openComments(home, "Thanks for the gifts tonight!");
        View panel = sheet.findViewById(R.id.kps_panel);
        sheet.findViewById(R.id.iv_emoji).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Each back press closes one layer: first the emoji panel, then the sheet, then the
        // screen.
        home.dispatchKeyEvent(back);
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, sheet.getVisibility());
        home.dispatchKeyEvent(back);
        waitFor(() -> sheet.getVisibility() == View.GONE);
        assertFalse(home.isFinishing());
        // Finishing the screen needs a full DOWN then UP pair, while closing the panel and the
        // sheet happened on DOWN alone.
        home.dispatchKeyEvent(back);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void commenterAvatarOpensTheirCard() {
        HomeActivity home = openSpace(10001);
        HomeCommentView sheet = openComments(home, "Thanks for the gifts tonight!");
        row(commentList(sheet), "Lovely show").findViewById(R.id.iv_avatar).performClick();
        final Dialog card = ShadowDialog.getLatestDialog();
        // The card is a UserCardDialog, and its nickname loads to the commenter's name.
        assertTrue(card instanceof UserCardDialog);
        waitFor(() -> "Tom".contentEquals(((TextView) card.findViewById(R.id.tv_user_nickname)).getText()));
    }

    @Test
    public void titleFadesInAsHeaderCollapses() {
        HomeActivity home = openSpace(10003);
        RecyclerView list = home.findViewById(R.id.rv_content);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        // The drag starts 60 px below the list's top edge, at its horizontal centre.
        float y = at[1] + 60;
        long now = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px upward, 10 ms apart, for 400 px in all; the UP lands at y - 400.
        for (int i = 1; i <= 10; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        idle();
        // Alpha 1 on both the title and its background shows the header has collapsed far enough
        // for the bar to show in full.
        assertEquals(1f, home.findViewById(R.id.tv_title).getAlpha(), 0.01f);
        assertEquals(1f, home.findViewById(R.id.rl_title_bg).getAlpha(), 0.01f);
    }

    @Test
    public void shareOpensShareSheet() {
        HomeActivity home = openSpace(10001);
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.btn_share).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The share sheet must be a new dialog, not whatever was latest before, and it must be
        // showing.
        assertTrue(sheet != before && sheet.isShowing());
    }

    @Test
    public void longPostExpandsAndKeepsItsState() {
        HomeActivity home = openSpace(10002);
        // Six lines of text, enough that the row starts collapsed and offers "Show more".
        String text = "Tonight:\n1. Warm-up\n2. Ranked\n3. Duo\n4. Q&A\n5. Giveaway";
        TextView more = postRow(home, text).findViewById(R.id.tv_content_more);
        assertEquals("Show more", more.getText().toString());
        more.performClick();
        assertEquals("Show less", more.getText().toString());
        // a rebind of the row keeps it open
        RecyclerView list = home.findViewById(R.id.rv_content);
        // notifyDataSetChanged rebinds every row, so the expanded state must be kept for the post
        // rather than only in the view.
        list.getAdapter().notifyDataSetChanged();
        idle();
        View row = postRow(home, text);
        assertEquals("Show less", ((TextView) row.findViewById(R.id.tv_content_more)).getText().toString());
        // An expanded row has no line limit.
        assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.tv_content)).getMaxLines());
    }
}
