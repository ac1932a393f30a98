/*
 * Starts the main screen, plays a room from its feed by position, and checks what later arrives in
 * that room: a gift's banner, chat row and large animation, the online and loyal counts, the
 * moments of a PK round, and a web page in the room's page container. Every test calls open first,
 * which fills the main and room fields that closeMain and the text helper read. closeMain then
 * takes the screen down after each test.
 */
package com.jalvebex.miroro.lite.view.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemVo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the stand-in server's chat poll hands a playing room from its seeded live events, in a
 * room opened from the feed of the freshly started main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLiveFeedTest {
    /**
     * Set by open and taken down by closeMain, so a test has to call open before anything else
     * reads it.
     */
    private ActivityController<MainActivity> main;
    private View room;

    /**
     * Starts the main screen and plays the feed row at this position. It then checks the row's
     * NavListItemVo tag against the expected room id, so a feed in another order fails here rather
     * than in a later wait.
     */
    private void open(int position, String roomId) {
        main = AppTest.startMain();
        room = AppTest.playRoom(main.get(), position);
        assertEquals(roomId, ((NavListItemVo) room.getTag()).targetKey);
    }

    @After
    public void closeMain() {
        // Walks the screen through pause, stop and destroy in lifecycle order, then calls
        // AppTest.idle before the next test builds its own screen.
        main.pause().stop().destroy();
        AppTest.idle();
    }

    @Test
    public void giftShowsInChatWithItsAnimations() {
        open(0, "1001");
        // the big animation's view is added to the room's animation layer while it plays
        final List<String> played = new ArrayList<>();
        ((ViewGroup) room.findViewById(R.id.rl_plugin_anim)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each added child is read as a TextView and its text is kept in the list. The
                // wait below can then find the text even after the view has been removed.
                played.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // The banner is awaited before the animation text. Once both have appeared, the chat row
        // is checked once, without another wait.
        AppTest.waitFor(() -> PkTest.hasText(room.findViewById(R.id.ll_gift_animation), "Tom sent Rocket x3"));
        AppTest.waitFor(() -> played.contains("Rocket for Luna!"));
        assertTrue(PkTest.hasText(room.findViewById(R.id.rv_msg), "Tom : sent a Rocket"));
    }

    @Test
    public void onlineAndLoyalCountsShow() {
        open(0, "1001");
        // The online count is the value that is awaited. The loyal label, the loyal list and the
        // contribution button are then read only once.
        AppTest.waitFor(() -> "3215".equals(text(R.id.tv_creator_online_count)));
        assertEquals("2 online", text(R.id.tv_loyal_counts));
        assertEquals(View.VISIBLE, room.findViewById(R.id.tv_loyal_counts).getVisibility());
        // The two loyal entries in the list match the "2 online" label checked above.
        assertEquals(2, ((RecyclerView) room.findViewById(R.id.rv_loyal)).getAdapter().getItemCount());
        assertEquals("Contribution 5.2万", text(R.id.btn_contribution));
    }

    @Test
    public void pkRoundMomentsShow() {
        open(1, "1002");
        // the round's moments come one after another; the start, the strike and the result show for a while.
        // A round comes every 20 s, so the one under way may be half gone: wait for the next.
        final int[] moments = {R.id.rl_pk_start, R.id.pk_strike_view, R.id.fl_live_pk_result_left};
        // The moments do not all show at the same time, so a set collects each one that has been
        // seen on any poll. Each id counts once, even after its view hides again.
        final Set<Integer> shown = new HashSet<>();
        AppTest.waitFor(() -> {
            for (int id : moments) {
                if (room.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown.add(id);
                }
            }
            // The wait ends only when all three moments have been seen and the PK nickname has
            // been filled in.
            return shown.size() == moments.length && "Tom".equals(text(R.id.tv_pk_nickname));
        }, 60);
        assertEquals("First blood bonus +10%", text(R.id.tv_addition));
        assertEquals("Strike bonus +20%", text(R.id.tv_notice));
    }

    @Test
    public void tipPageShows() {
        open(2, "1003");
        // The container may not exist yet, so the null check comes before reading its visibility.
        AppTest.waitFor(() -> room.findViewById(R.id.view_h5_container) != null
                && room.findViewById(R.id.view_h5_container).getVisibility() == View.VISIBLE);
        // The web page is taken to be the container's first child.
        WebView page = (WebView) ((ViewGroup) room.findViewById(R.id.view_h5_container)).getChildAt(0);
        // Robolectric's WebView shadow records the last URL loaded, which is compared with the
        // server's base URL plus the page path.
        assertEquals(AppTest.server().baseUrl() + "m/activity/night-talk.htm", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Reads a room view's text by id. It works only after open has set the room field.
     */
    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
