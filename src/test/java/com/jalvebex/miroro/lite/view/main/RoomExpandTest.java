package com.jalvebex.miroro.lite.view.main;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.player.ui.h5.luckydraw.LuckydrawNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the server's room-expand and PK info answers carry, shown in a room opened from the feed:
 * room 1001 has a horn, a vote and lucky draws, and its PK its moments and fans; room 1002 an H5 nav
 * and tips.
 * The server's clock is set first, to the time the room is opened at.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomExpandTest {
    private MainActivity main;
    private View room;

    @Test
    public void hornCountsDownToTheNextBang() {
        play(30);
        View side = room.findViewById(R.id.embedded_button_layout);
        waitFor(() -> texts(side).contains("Horn"));
        // the horn sounds every 600 s: the next in 9:30
        waitFor(() -> texts(side).toString().matches(".*9:[23]\\d.*"));
    }

    @Test
    public void h5NavBannerAndTipsShowTheirPages() {
        // room 1002 has them: from room 1001, look at its PK opponent
        play(0);
        waitFor(() -> room.findViewById(R.id.rl_pk).getVisibility() == View.VISIBLE);
        AppTest.click(room.findViewById(R.id.tv_pk_look));
        RecyclerView feed = main.findViewById(R.id.rv_content);
        waitFor(() -> feed.getLayoutManager().findViewByPosition(1) != null
                && webView(feed.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_bottom_ad)) != null);
        room = feed.getLayoutManager().findViewByPosition(1);
        View banner = room.findViewById(R.id.rl_bottom_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(server().baseUrl() + "m/activity/ranked-week.htm", shadowOf(webView(banner)).getLastLoadedUrl());

        // the tips open 2 s after the room
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        View tips = room.findViewById(R.id.view_h5_container);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(server().baseUrl() + "m/activity/ranked-tips.htm", shadowOf(webView(tips)).getLastLoadedUrl());
    }

    @Test
    public void voteShowsItsTimeAndOpensItsPage() {
        play(100);
        LuckydrawNotifier vote = notifierPage(2);
        // it ends 900 s after the server's start: 13:20 from the time set, less the time taken to start
        assertTrue(texts(vote).toString(), texts(vote).toString().matches(".*1[23]:\\d\\d.*"));
        // a vote with no icon has its own placeholder, not the lucky draw's
        ImageView icon = vote.findViewById(R.id.iv_luckydraw_icon);
        assertEquals(R.drawable.ic_vote_default, shadowOf(icon.getDrawable()).getCreatedFromResId());

        AppTest.click(vote);
        WebView page = webView(room.findViewById(R.id.view_h5_container));
        assertEquals(server().baseUrl() + "m/vote/index.htm?key=vote-1001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void luckyDrawOfTheHourShowsWhatIsLeft() {
        // the first draw ended at 600 s, the second runs to 1200 s
        play(700);
        LuckydrawNotifier draw = notifierPage(1);
        assertTrue(texts(draw).toString(), texts(draw).contains("10 left"));
        assertTrue(texts(draw).toString(), texts(draw).toString().matches(".*0[78]:\\d\\d.*"));

        AppTest.click(draw);
        WebView page = webView(room.findViewById(R.id.view_h5_container));
        assertEquals(server().baseUrl() + "m/lucky-draw/index.htm?key=draw-1001-2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void nextLuckyDrawCountsFromItsReceipt() {
        // the first draw has up to 60 s left; when it ends, the second has less than 600 s left,
        // not its 660 s at receipt
        play(540);
        waitFor(() -> texts(notifierPage(1)).contains("3 left"));
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        LuckydrawNotifier next = notifierPage(1);
        waitFor(() -> texts(next).contains("10 left"));
        assertTrue(texts(next).toString(), texts(next).toString().matches(".*\\b0\\d:\\d\\d.*"));
    }

    @Test
    public void pkFirstKillAndTopFans() {
        play(10);
        ViewGroup fans = room.findViewById(R.id.ll_pk_left_users);
        waitFor(() -> fans.getChildAt(3).getTag() != null);
        assertEquals(10004L, fans.getChildAt(3).getTag());
        assertEquals(10003L, fans.getChildAt(2).getTag());
        // the first kill's animation runs at once here; its bonus text stays
        assertEquals("First blood bonus +10%", ((TextView) room.findViewById(R.id.tv_addition)).getText().toString());
    }

    @Test
    public void pkStrikeCountsDown() {
        // the strike runs from 300 s for 60 s
        play(310);
        View strike = room.findViewById(R.id.pk_strike_view);
        waitFor(() -> strike.getVisibility() == View.VISIBLE);
        assertEquals("Strike bonus +20%", ((TextView) strike.findViewById(R.id.tv_notice)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.pk_bar).findViewById(R.id.iv_pk_fire_ball_bang).getVisibility());
    }

    @Test
    public void pkResultCrownsTheTopFan() {
        // the PK ends 420 s after the server's start; room 1001 won
        play(430);
        waitFor(() -> room.findViewById(R.id.fl_live_pk_result_left).getVisibility() == View.VISIBLE);
        View topFan = ((ViewGroup) room.findViewById(R.id.ll_pk_left_users)).getChildAt(3);
        assertEquals(10004L, topFan.getTag());
        assertEquals(View.VISIBLE, topFan.findViewById(R.id.iv_pk_mvp).getVisibility());
    }

    /** Sets the server's clock to the seconds since its start, then plays the feed's first room, 1001. */
    private void play(long clock) {
        server().setClock(clock);
        main = AppTest.startMain().get();
        room = AppTest.playRoom(main, 0);
    }

    /** The interaction notifier's page of this type (1 lucky draw, 2 vote), once it shows. */
    private LuckydrawNotifier notifierPage(int type) {
        ViewPager pager = room.findViewById(R.id.interact_notifier_viewpager);
        LuckydrawNotifier[] found = new LuckydrawNotifier[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page instanceof LuckydrawNotifier && ((LuckydrawNotifier) page).getType() == type) {
                    found[0] = (LuckydrawNotifier) page;
                }
            }
            return found[0] != null && room.findViewById(R.id.interact_notifier).isShown();
        });
        return found[0];
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
