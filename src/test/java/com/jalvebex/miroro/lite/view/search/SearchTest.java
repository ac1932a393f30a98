/*
 * Robolectric tests of the search flow cover results, user and room rows, hot and all-game
 * categories, suggestions, history, following from a row and paging. They check each against the
 * server's answers and its log of received search requests. openSearch starts the main activity,
 * clicks its search button and builds SearchActivity from the started intent. It keeps that intent
 * in opened so a result can be delivered back to main. Screens are read by walking the view tree:
 * shown lists visible texts, row finds the list child holding a text, and tap clicks between
 * idles.
 */
package com.jalvebex.miroro.lite.view.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.SearchPanelsVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.widget.SideIndexBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalvebex.miroro.lite.AppTest.idle;
import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search as the main screen's search button opens it, against the stand-in server. A live user's
 * row pulses forever, so frames run only as the clock moves (a paused choreographer).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set by openSearch; playing reads its feed, and results from search are delivered to it.
     */
    private MainActivity main;
    /**
     * The intent main used to start search, needed to route SearchActivity's result back to main.
     */
    private Intent opened;

    @Before
    public void pauseFrames() {
        // Set before any activity is created, so each test's choreographer frames wait on clock
        // movement.
        ShadowChoreographer.setPaused(true);
    }

    private SearchActivity openSearch() {
        main = AppTest.startMain().get();
        main.findViewById(R.id.btn_search).performClick();
        // Search is started for a result, so its intent is taken from main's shadow and the
        // activity is built from it.
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        idle();
        return search;
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
    }

    private static void submit(Activity activity, String text) {
        // type only sets the text; submit also sends IME_ACTION_SEARCH to the box, which starts
        // the search.
        type(activity, text);
        ((EditText) activity.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Submits the screen's first keyword and waits for its results to settle: the lists are short,
     * so the next page is asked for at once and comes back empty.
     */
    private static void results(Activity activity, String keyword) {
        // Counts toasts first so a No more data toast left from an earlier search does not satisfy
        // the wait.
        int toasts = ShadowToast.shownToastCount();
        submit(activity, keyword);
        // The last toast being No more data marks that the follow-up page came back empty and
        // loading is done.
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "No more data".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts on screen, in layout order (the search box left out). */
    static List<String> shown(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only shown TextViews count, and EditText is excluded to keep the search box out; the
        // walk is depth-first with children in index order.
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown list row (a child of a RecyclerView) that holds the text. */
    static View row(View view, String text) {
        // Returns the first view, depth-first, that is a direct RecyclerView child, is shown and
        // has the exact text among its shown texts; null when none matches.
        if (view.getParent() instanceof RecyclerView && view.isShown() && shownIn(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shownIn(View view, String text) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts.contains(text);
    }

    private static View withText(View view, String text) {
        // Unlike row and shown, this matches a TextView whether it is shown or not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a row, or the view of it with the id (0 for the row), once the list has settled. */
    private static void tap(Activity activity, String text, int viewId) {
        // Idles first so the row exists, clicks the row or its child, then idles again so the
        // click's work runs; a missing row gives a NullPointerException.
        idle();
        View row = row(activity.getWindow().getDecorView(), text);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    /** The result requests for the keyword's first page that reached the server. */
    private static long firstPages(String keyword) {
        // A first-page request is one with no breakpoint; later pages carry one.
        return server().received("search").stream()
                .filter(p -> keyword.equals(p.getString("keyword")) && p.getString("breakpoint") == null).count();
    }

    /** The feed page of the room shows its video and no longer its cover. */
    private boolean playing(String roomId) {
        // Finds the feed page tagged with the room's NavListItemVo; it counts as playing once a
        // video view exists and the cover is GONE, and false is returned when no laid-out page
        // matches.
        RecyclerView feed = main.findViewById(R.id.rv_content);
        for (int i = 0; i < feed.getChildCount(); i++) {
            View page = feed.getChildAt(i);
            if (page.getTag() instanceof NavListItemVo && roomId.equals(((NavListItemVo) page.getTag()).targetKey)) {
                return page.findViewById(R.id.view_video) != null
                        && page.findViewById(R.id.iv_cover).getVisibility() == View.GONE;
            }
        }
        return false;
    }

    @Test
    public void keywordListsTheServersMatchingUsersAndRooms() {
        SearchActivity search = openSearch();
        // Counts first-page Mi requests beforehand, so exactly one new request is expected.
        long sent = firstPages("Mi");
        submit(search, "Mi");
        waitFor(() -> shown(search).contains("Night talk"));
        assertTrue(shown(search).containsAll(Arrays.asList("Users", "Mira", "Room 1003", "Live", "Night talk")));
        // A room not in the server's Mi answer must not appear.
        assertFalse(shown(search).contains("Late night songs"));
        assertEquals(sent + 1, firstPages("Mi"));
    }

    @Test
    public void aPanelOfAStyleNotShownGetsNoTitle() {
        NavListItemVo clip = new NavListItemVo();
        // Style 4 items are not shown, so collectItems must drop the Clips panel together with its
        // title, leaving two entries: the Users title followed by its one item.
        clip.style = 4;
        SearchPanelsVo clips = new SearchPanelsVo();
        clips.name = "Clips";
        clips.navItemList = Arrays.asList(clip);
        NavListItemVo user = new NavListItemVo();
        user.style = 3;
        SearchPanelsVo users = new SearchPanelsVo();
        users.name = "Users";
        users.navItemList = Arrays.asList(user);
        List<Object> items = new ArrayList<>();
        new SearchResultPresenter(new SearchResultFragment()).collectItems(items, Arrays.asList(clips, users));
        assertEquals(2, items.size());
        assertEquals("Users", ((SearchPanelsVo) items.get(0)).name);
        assertEquals(user, items.get(1));
    }

    @Test
    public void resultNotLiveOpensTheUserCardAndALiveRoomGoesBackToTheMainScreenWhichPlaysIt() {
        SearchActivity search = openSearch();
        results(search, "Tom");
        // Tom is not live, so tapping his row opens a user card and search stays open.
        tap(search, "Tom", 0);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UserCardDialog && card.isShowing());
        card.dismiss();
        assertFalse(search.isFinishing());

        results(search, "Night talk");
        // Tapping the row showing 420 finishes search with a result; the test hands that result to
        // main, which must then play room 1003.
        tap(search, "420", 0);
        assertTrue(search.isFinishing());
        ShadowActivity result = shadowOf(search);
        shadowOf(main).receiveResult(opened, result.getResultCode(), result.getResultIntent());
        waitFor(() -> playing("1003"));
    }

    @Test
    public void emptyKeywordToastsAndNoMatchShowsTheEmptyPage() {
        SearchActivity search = openSearch();
        long sent = server().received("search").size();
        // Blank input is rejected with a toast before any request, so the count of received
        // searches stays the same.
        submit(search, "  ");
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server().received("search").size());

        // A keyword with no match must show the empty page text.
        submit(search, "zzz");
        waitFor(() -> shown(search).contains(search.getString(R.string.empty_loading_empty)));
    }

    @Test
    public void hotGameListsItsLiveRoomsAndTheChosenOneIsHandedBack() {
        SearchActivity search = openSearch();
        waitFor(() -> shown(search).contains("Arena Heroes"));
        tap(search, "Arena Heroes", 0);
        // The category screen is started for a result; it is built from that intent, and its
        // result is passed back to search by hand.
        Intent game = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchGameCategoryActivity category = Robolectric.buildActivity(SearchGameCategoryActivity.class, game).setup().get();
        waitFor(() -> shown(category).contains("Ranked climb"));
        // Only the chosen game's live rooms are listed.
        assertFalse(shown(category).contains("Late night songs"));

        tap(category, "Ranked climb", 0);
        assertTrue(category.isFinishing());
        shadowOf(search).receiveResult(game, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
        assertTrue(search.isFinishing());
        // Search finishes with the chosen room as nav_item in its result.
        NavListItemVo room = shadowOf(search).getResultIntent().getParcelableExtra("nav_item");
        assertEquals("1002", room.targetKey);
    }

    @Test
    public void suggestionsNeedTheNetworkAndATappedOneIsSearchedWithItsGameZone() {
        SearchActivity search = openSearch();
        ConnectivityManager network = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Keeps the current network to restore later; with none, typing must show the no-network
        // page instead of suggestions.
        shadowOf(network).setActiveNetworkInfo(null);

        type(search, "Ar");
        idle();
        assertTrue(shown(search).contains(search.getString(R.string.empty_loading_no_network)));

        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, new text fetches suggestions, both a keyword suggestion and the game
        // itself.
        type(search, "Are");
        waitFor(() -> shown(search).containsAll(Arrays.asList("Arena Heroes ranked", "Arena Heroes")));
        int toasts = ShadowToast.shownToastCount();
        tap(search, "Arena Heroes", 0);
        // Tapping the suggestion searches for it; the wait ends when the results' toast arrives
        // and a Games panel shows, and exactly one first-page request must have been sent.
        waitFor(() -> ShadowToast.shownToastCount() > toasts && shown(search).contains("Games"));
        assertEquals(1, firstPages("Arena Heroes"));
        // The enter button on the game row must open its zone with a nav_item whose targetKey is
        // 1.
        tap(search, "Arena Heroes", R.id.ib_enter);
        NavListItemVo zone = shadowOf(search).getNextStartedActivityForResult().intent.getParcelableExtra("nav_item");
        assertEquals("1", zone.targetKey);
    }

    @Test
    public void historyIsMostRecentFirstAtMostEightAndClears() {
        SearchActivity search = openSearch();
        // Nine searches then a repeat of k5: the repeat moves k5 to the front without a duplicate,
        // and k1, the oldest, drops out, leaving eight.
        for (int i = 1; i <= 9; i++) {
            submit(search, "k" + i);
        }
        submit(search, "k5");
        idle();
        // Back from the results returns to the start page, where the history chips are drawn.
        search.onBackPressed();
        idle();
        ViewGroup chips = search.findViewById(R.id.flowlayout);
        List<String> history = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            history.add(((TextView) chips.getChildAt(i).findViewById(R.id.tv_item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("k5", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history);

        search.findViewById(R.id.rl_clear_history).performClick();
        // Clearing asks for confirmation; after confirming, the history section must be hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.zues_dialog_confirm).performClick();
        idle();
        assertFalse(search.findViewById(R.id.ll_history).isShown());
    }

    @Test
    public void sameKeywordAgainSendsNothingAndThePageAfterTheLastSaysNoMoreData() {
        SearchActivity search = openSearch();
        results(search, "Mi");
        long sent = firstPages("Mi");
        // Resubmitting the current keyword must send no new first-page request.
        submit(search, "Mi");
        idle();
        assertEquals(sent, firstPages("Mi"));
    }

    @Test
    public void followFromAResultRowAndTheBlacklistAnswer() {
        // As 10004 the follow is refused with the blacklist toast, and the server must record no
        // follow of 10003.
        AppTest.login("13800000004", "123456");
        SearchActivity search = openSearch();
        results(search, "Mira");
        tap(search, "Room 1003", R.id.ll_subscribe);
        waitFor(() -> "You are on this anchor's blacklist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server().follows(10004).contains(10003L));

        // Switches to 10001 on the same screen; the wait makes sure the login took effect before
        // the same tap, which must now subscribe.
        AppTest.login("13800000001", "123456");
        waitFor(() -> AppUtils.getLoginUid() == 10001);
        tap(search, "Room 1003", R.id.ll_subscribe);
        waitFor(() -> shown(search).contains("Subscribed"));
        assertTrue(server().follows(10001).contains(10003L));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void allGamesGroupByLetterAndAReloadKeepsOneSetOfIndexLetters() {
        SearchActivity search = openSearch();
        waitFor(() -> shown(search).contains("All games"));
        search.findViewById(R.id.rl_hot_more).performClick();
        Intent all = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchGameCategoryActivity category = Robolectric.buildActivity(SearchGameCategoryActivity.class, all).setup().get();
        waitFor(() -> shown(category).contains("Casual"));
        // shown lists texts in layout order, so this pins the hot section and categories before
        // the letter groups A, C and M.
        assertEquals(Arrays.asList("All games", "Hot games", "1 live", "Arena Heroes", "2 live", "Music",
                "Casual", "Chess", "2 live", "Music", "A", "1 live", "Arena Heroes", "C", "Chess", "M", "2 live", "Music"),
                shown(category));

        // Opening a game and going back must return to the all-games list.
        tap(category, "Music", 0);
        waitFor(() -> shown(category).containsAll(Arrays.asList("Music", "Late night songs", "Night talk")));
        category.onBackPressed();
        idle();
        assertEquals("All games", shown(category).get(0));

        View more = category.getSupportFragmentManager().findFragmentByTag("tag_more").getView();
        // Retry on the empty view reloads the list; the index bar must then hold one set of
        // letters, not one per load.
        withText(more.findViewById(R.id.empty_view), "Retry").performClick();
        waitFor(() -> shown(category).contains("Casual"));
        List<String> letters = new ArrayList<>();
        SideIndexBar bar = more.findViewById(R.id.cp_side_index_bar);
        bar.setOnSelectIndexItemListener(letters::add);
        long t = SystemClock.uptimeMillis();
        // Drags down the bar in 200 steps from a DOWN at the top; the joined selections must equal
        // the index exactly once, so a reload that appended a second set of letters fails here.
        for (int y = 0; y < 200; y++) {
            bar.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    1, bar.getHeight() * y / 200f, 0));
        }
        assertEquals("HCABCDEFGHIJKLMNOPQRSTUVWXYZ\uff03", String.join("", letters));
    }

    /** Registers a user with the nickname on the server, as the app's register page does. */
    private static void register(String phone, String nickname) throws Exception {
        // Requests an SMS code, then registers with the code the server reports for that phone.
        read(server().baseUrl() + "api/sms/send.htm?phoneNum=" + phone);
        read(server().baseUrl() + "api/register.htm?username=" + phone + "&password=x&nickname=" + nickname
                + "&verifyCode=" + server().smsCode(phone));
    }

    private static void read(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Reads the body to the end so the request completes; the content is ignored.
            while (in.read() != -1) {
            }
        }
    }

    /** Scrolls the result list to its end until the page after the last says no more data. */
    private static void scrollToTheLastPage(SearchActivity search) {
        int toasts = ShadowToast.shownToastCount();
        // Each child of the result list is scrolled far down inside the wait, so more pages keep
        // being asked for until the No more data toast appears.
        ViewGroup list = search.getSupportFragmentManager().findFragmentByTag("tag_result").getView()
                .findViewById(R.id.recycler_view);
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                list.getChildAt(i).scrollBy(0, 100000);
            }
            return ShadowToast.shownToastCount() > toasts && "No more data".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void aNewSearchAfterTheLastPageOfAnotherLoadsItsNextPagesAgain() throws Exception {
        // Twenty-four users named Zed0 to Zed23 make the Zed results long enough that later pages
        // are requested with a breakpoint.
        for (int i = 0; i < 24; i++) {
            register("1390000" + (1000 + i), "Zed" + i);
        }
        SearchActivity search = openSearch();
        // Ze, searched after Zed's last page, must still send a page request with a breakpoint, so
        // reaching the end for one keyword must not stop paging for the next.
        for (String keyword : new String[]{"Zed", "Ze"}) {
            submit(search, keyword);
            scrollToTheLastPage(search);
            assertTrue(keyword, server().received("search").stream()
                    .anyMatch(p -> keyword.equals(p.getString("keyword")) && p.getString("breakpoint") != null));
        }
    }
}
