/*
 * Exercises the user card dialog against the test server: opening it from the main feed's room
 * row, reading counts, following and unfollowing, reporting a user or a room, a room owner's
 * 24-hour ban, the link to the user's space, and reopening from the local card cache. Every helper
 * works on whatever dialog Robolectric showed last, so a test must open a card before calling
 * view, text or click. Server effects are checked through what the server recorded, and the
 * teardown logs out and deletes the cached card of user 10001 so no test inherits another's cache.
 */
package com.jalvebex.miroro.lite.view.usercard;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.cache.UserProfileCache;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.view.home.HomeActivity;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.main.popup.QualityPopup;
import com.jalvebex.miroro.lite.view.mine.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalvebex.miroro.lite.AppTest.idle;
import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user card, mostly as the main screen's playing room opens it for its creator; counts,
 * follows, reports and bans are the stand-in server's.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCardDialogTest {

    /** Luna's cached card. */
    private static final String CARD_CACHE = "DISK_CACHE_KEY_USER_PROFILE_PREFIX10001";

    @After
    public void logout() {
        // Both steps undo what a test may leave: the session, and the cached card that would
        // otherwise let the next open show old data at once.
        LoginManager.getInstance().logout();
        KvPreferences.getDefault().remove2(CARD_CACHE).commit2();
    }

    private static <T extends View> T view(int id) {
        // The return type is inferred from the caller, so asking for the wrong view type fails
        // with a ClassCastException at run time, not at compile time.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void click(int id) {
        // Idling after the click runs the work the click posted to the main looper, so the caller
        // sees its effects.
        view(id).performClick();
        idle();
    }

    /**
     * Opens the card of the playing room's creator, as a tap on the room's user row does. The
     * feed's own request for the card is answered first, and its cached copy goes, so the card
     * shows only once the server has answered it; a tap before either answer would race with it.
     */
    private static UserCardDialog openCreatorCard(MainActivity main) {
        // Waiting until the feed's own fetch of card 10001 is cached, then deleting it, means the
        // card opened below cannot be filled from the cache.
        waitFor(() -> UserProfileCache.getInstance().loadUserCard(10001) != null);
        KvPreferences.getDefault().remove2(CARD_CACHE).commit2();
        RecyclerView feed = main.findViewById(R.id.rv_content);
        // The first feed row and its user row must both exist before the tap, since the feed binds
        // its rows only after the list loads.
        waitFor(() -> feed.getChildCount() > 0 && feed.getChildAt(0).findViewById(R.id.ll_user) != null);
        feed.getChildAt(0).findViewById(R.id.ll_user).performClick();
        idle();
        return (UserCardDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cardOfThePlayingRoomsCreatorShowsTheServersCountsAndFollows() {
        AppTest.login("13800000002", "123456");
        MainActivity main = AppTest.startMain().get();
        UserCardDialog card = openCreatorCard(main);
        waitFor(() -> "Luna".equals(text(R.id.tv_user_nickname)));
        assertEquals("1", text(R.id.tv_user_fans));
        assertEquals("1", text(R.id.tv_user_subscribe));
        assertEquals("5.2万", text(R.id.tv_user_gift));
        assertEquals(main.getString(R.string.common_usercard_subscribe), text(R.id.tv_subscribe));
        // a room manager sees no ban on the owner's card
        assertEquals(View.INVISIBLE, view(R.id.tv_ban).getVisibility());

        // The follow row toggles; this first tap follows user 10001 as user 10002, so the server's
        // follow list for 10002 must then contain 10001.
        click(R.id.ll_subscribe);
        waitFor(() -> server().follows(10002).contains(10001L));
        waitFor(() -> main.getString(R.string.common_usercard_subscribed).equals(text(R.id.tv_subscribe)));
        // the playing room is Luna's, so its own follow button goes too
        assertEquals(View.GONE, main.findViewById(R.id.fl_subscribe).getVisibility());
        click(R.id.ll_subscribe);
        waitFor(() -> !server().follows(10002).contains(10001L));
        // Unfollowing brings the room's own follow button back, the reverse of the GONE check
        // above.
        waitFor(() -> main.findViewById(R.id.fl_subscribe).getVisibility() == View.VISIBLE);
        card.dismiss();
    }

    /** Picks the second reason of the report sheet, confirms it and gives what the server got. */
    private static JSONObject reportSecondReason() {
        // Counting reports before the tap lets the helper pick out the one new report even when
        // earlier tests recorded others.
        int before = server().received("report").size();
        ViewGroup reasons = view(R.id.ll_report_container);
        // Child 1 is the second reason row; the tests expect it to arrive as type 2 from the user
        // card and type 5 from the room popup.
        reasons.getChildAt(1).performClick();
        idle();
        click(R.id.zues_dialog_confirm);
        waitFor(() -> server().received("report").size() > before);
        // Index before is the first report recorded after the count was taken.
        return server().received("report").get(before);
    }

    @Test
    public void reportFromTheCardReachesTheServer() {
        AppTest.login("13800000002", "123456");
        MainActivity main = AppTest.startMain().get();
        openCreatorCard(main);
        waitFor(() -> "Luna".equals(text(R.id.tv_user_nickname)));
        click(R.id.tv_report);
        JSONObject report = reportSecondReason();
        assertEquals("10001", report.getString("reportedUid"));
        assertEquals("2", report.getString("type"));
        waitFor(() -> main.getString(R.string.common_report_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void roomReportFromTheQualityPopupReachesTheServer() {
        AppTest.login("13800000002", "123456");
        MainActivity main = AppTest.startMain().get();
        RecyclerView feed = main.findViewById(R.id.rv_content);
        // The first feed row's tag holds the room item it shows, whose target key the room report
        // must carry.
        NavListItemVo room = (NavListItemVo) feed.getChildAt(0).getTag();
        // The popup is built and its report row clicked without showing it, since only its content
        // view is needed.
        new QualityPopup(main, room).getContentView().findViewById(R.id.rl_report).performClick();
        idle();
        JSONObject report = reportSecondReason();
        assertEquals(room.targetKey, report.getString("reportedRoomId"));
        assertEquals("5", report.getString("type"));
    }

    @Test
    public void roomOwnerBansAChatUserFor24Hours() {
        AppTest.login("13800000001", "123456");
        MainActivity main = AppTest.startMain().get();
        // as the room's chat list opens the card of a message's sender
        new UserCardDialog(main).showUserCardFrom(10003, "1001");
        idle();
        // The card is for user 10003 in room 1001; the wait covers the card's request to the
        // server.
        waitFor(() -> "Mira".equals(text(R.id.tv_user_nickname)));
        // Mira keeps her fans count private
        assertEquals(main.getString(R.string.common_usercard_private), text(R.id.tv_user_fans));
        assertEquals(View.VISIBLE, view(R.id.tv_ban).getVisibility());
        click(R.id.tv_ban);
        // The 24-hour choice must reach the server as type 1, together with the card's user id and
        // room id.
        click(R.id.tv_ban_24);
        waitFor(() -> server().received("ban").size() == 1);
        assertEquals("10003", server().received("ban").get(0).getString("uid"));
        assertEquals("1001", server().received("ban").get(0).getString("roomId"));
        assertEquals("1", server().received("ban").get(0).getString("type"));
        waitFor(() -> "Mira is muted for 24 hours".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeButtonOpensTheUsersSpace() {
        MainActivity main = AppTest.startMain().get();
        openCreatorCard(main);
        waitFor(() -> "Luna".equals(text(R.id.tv_user_nickname)));
        click(R.id.tv_home);
        // The space opens as a new activity; its recorded intent is then used to build that
        // activity so its title can be checked.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        waitFor(() -> "Luna".equals(((TextView) home.findViewById(R.id.tv_title)).getText().toString()));
    }

    @Test
    public void ownCardHidesFollowAndBanAndReopensFromTheCache() {
        // With this login the creator's card is expected to be the user's own, so follow and ban
        // are hidden.
        AppTest.login("13800000001", "123456");
        MainActivity main = AppTest.startMain().get();
        UserCardDialog first = openCreatorCard(main);
        waitFor(() -> "Luna".equals(text(R.id.tv_user_nickname)));
        first.dismiss();
        RecyclerView feed = main.findViewById(R.id.rv_content);
        // No idle after this tap: the assertions below run before any server answer, so they pass
        // only if the card was filled from the cache written by the first open.
        feed.getChildAt(0).findViewById(R.id.ll_user).performClick();
        // before the server answers again, the cached card shows
        assertEquals("Luna", text(R.id.tv_user_nickname));
        assertEquals("1", text(R.id.tv_user_fans));
        // Idling now lets the server's answer apply before the visibility checks.
        idle();
        assertEquals(View.GONE, view(R.id.ll_subscribe).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tv_ban).getVisibility());
    }
}
