/*
 * Plays the feed's first room and checks its PK overlay against the server's PK info. Hand-built
 * chat packets are then fed through MainFragment.showDanmu to move the PK through prepare, start,
 * running, moments, result and end. The @Before step pauses Choreographer frames, starts
 * MainActivity, finds the MainFragment and waits for the rl_pk overlay, so every test begins with
 * the overlay shown. packet builds a DanmuFullVo holding one PK background item with an action
 * code, optional PK info and an optional special moment, and send passes it to showDanmu and
 * idles. Animations are stepped by hand through the main looper's clock, as playAnimation and the
 * strike test show.
 */
package com.jalvebex.miroro.lite.view.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.DanmuBgItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.DanmuPKSMVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.StatusCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PK overlay of a playing room: the server's PK info, then the PK packets of the room's chat. */
@RunWith(RobolectricTestRunner.class)
public class PkTest {
    /**
     * All three fields are set in playRoomInPk before each test. room is the page view
     * AppTest.playRoom returns for position 0.
     */
    private MainActivity main;
    private MainFragment fragment;
    private View room;

    /** Plays room 1001, which the server has in a PK with room 1002. */
    @Before
    public void playRoomInPk() {
        // Frames come only as the looper's clock is idled forward. Otherwise each frame of a running
        // animation moves the clock on, and one idle can pass the whole start animation unseen.
        ShadowChoreographer.setPaused(true);
        main = AppTest.startMain().get();
        // The last MainFragment in the manager's list is kept, and showDanmu is called on it
        // directly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                fragment = (MainFragment) f;
            }
        }
        room = AppTest.playRoom(main, 0);
        // Every test starts only once the overlay is visible, which means the PK info answer has
        // been applied.
        waitFor(() -> room.findViewById(R.id.rl_pk).getVisibility() == View.VISIBLE);
    }

    @Test
    public void overlayShowsBothSidesAndLooksAtOpponent() {
        // These values come from the server's PK info for 1001 against 1002: 1200 on our side, 900
        // on theirs, and the opponent's name.
        assertEquals("1200", text(R.id.tv_pk_left_value));
        assertEquals("900", text(R.id.tv_pk_right_value));
        assertEquals("Kai", text(R.id.tv_pk_name));
        // Only the timer's shape is checked, "PK" then m:ss with minutes 0 to 6, because time
        // passes between the server's answer and this check.
        assertTrue(text(R.id.tv_pk_time), text(R.id.tv_pk_time).matches("PK [0-6]:\\d\\d"));
        // While the PK shows, the video's top anchor takes its height from
        // main_item_video_margin_top_in_detail_pk.
        assertEquals(videoTop(R.dimen.main_item_video_margin_top_in_detail_pk),
                room.findViewById(R.id.view_video_anchor_top).getLayoutParams().height);
        // no result yet, so no MVP over the timer
        assertEquals(View.GONE, room.findViewById(R.id.pk_mvp).getVisibility());

        // "Look" puts room 1002 first among the sub-nav items after the current room, with
        // meta._sc set to client_pk_insert_sc_0.
        room.findViewById(R.id.tv_pk_look).performClick();
        AppTest.idle();
        NavListItemVo next = fragment.getSubNavItems((NavListItemVo) room.getTag()).get(0);
        assertEquals("1002", next.targetKey);
        assertEquals("client_pk_insert_sc_0", next.meta._sc);
    }

    @Test
    public void rulePageAndOpponentCard() {
        // The rule link opens the room's H5 panel and loads m/pk-live/rule.htm from the server's
        // base URL.
        room.findViewById(R.id.tv_pk_rule).performClick();
        AppTest.idle();
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_playshowh5).getVisibility());
        WebView page = room.findViewById(R.id.rl_playshowh5).findViewById(R.id.h5_web_view);
        assertEquals(AppTest.server().baseUrl() + "m/pk-live/rule.htm", shadowOf(page).getLastLoadedUrl());

        // Tapping the opponent's name shows a dialog. The wait uses hasText to scan the dialog's
        // decor view tree until the name appears.
        room.findViewById(R.id.tv_pk_name).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> hasText(card.getWindow().getDecorView(), "Kai"));
    }

    @Test
    public void roundFromPrepareToResult() {
        // Action 3 with PKState set to prepare shows the prepare image.
        DanmuPKInfoVo info = new DanmuPKInfoVo();
        info.PKState = StatusCodes.pkStatePrepare;
        send(packet(3, info, null));
        waitFor(() -> room.findViewById(R.id.img_live_pk_prepare).getVisibility() == View.VISIBLE);

        // Action 7 starts the PK.
        send(packet(7, null, null));
        // the start animation shows once its asset is parsed, off the main thread
        waitFor(() -> room.findViewById(R.id.rl_pk_start).getVisibility() == View.VISIBLE);

        // A running update with receiveCount 1500, 300 s left and one fan, 10004. It is followed
        // by action 8 carrying a first-kill moment for room 1001 with addition 0.1.
        info = new DanmuPKInfoVo();
        info.PKState = StatusCodes.pkStateRunning;
        info.receiveCount = 1500;
        info.remainDuration = 300;
        UserVo fan = new UserVo();
        fan.uid = 10004;
        fan.avatar = "";
        info.rewardList = Collections.singletonList(fan);
        DanmuPKSMVo firstKill = new DanmuPKSMVo();
        firstKill.type = StatusCodes.pkMomentFirstKill;
        firstKill.roomId = 1001;
        firstKill.addition = 0.1f;
        send(packet(3, info, null));
        send(packet(8, null, firstKill));
        assertEquals("1500", text(R.id.tv_pk_left_value));
        // An addition of 0.1 shows as +10%.
        assertEquals("First blood bonus +10%", text(R.id.tv_addition));

        // the top fan on our side opens the assist ranking
        View topFan = ((ViewGroup) room.findViewById(R.id.ll_pk_left_users)).getChildAt(3);
        // Child 3 of the left fan row is the top fan. Clicking it starts an activity for the
        // assist ranking page of room 1001 with mode 1 and type 1.
        topFan.performClick();
        Intent rank = shadowOf(main).getNextStartedActivity();
        assertEquals(AppTest.server().baseUrl() + "m/pk-live/assist-billboard.htm?roomId=1001&mode=1&type=1",
                rank.getStringExtra("url"));

        // The result packet (action 5) comes from packet, and its item is then edited in place: a
        // win, MVP 10004 with a name and an avatar, and the same reward list as before.
        DanmuFullVo result = packet(5, null, null);
        DanmuBgItemsVo win = result.bgItems.get(0);
        win.result = StatusCodes.pkResultWin;
        win.mvpUid = 10004;
        win.mvpNickname = "Tom";
        win.mvpAvatar = "avatar.png";
        win.rewardList = info.rewardList;
        send(result);
        // A win shows the left result frame at once, while the MVP name needs a wait.
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_live_pk_result_left).getVisibility());
        waitFor(() -> "Tom".equals(text(R.id.tv_pk_nickname)));
        // The fan whose uid matches mvpUid gets the MVP mark.
        assertEquals(View.VISIBLE, topFan.findViewById(R.id.iv_pk_mvp).getVisibility());

        // Action 2 ends the PK: the overlay goes away and the video anchor returns to its default
        // height.
        send(packet(2, null, null));
        assertEquals(View.GONE, room.findViewById(R.id.rl_pk).getVisibility());
        assertEquals(videoTop(R.dimen.main_item_video_margin_top_in_detail_default),
                room.findViewById(R.id.view_video_anchor_top).getLayoutParams().height);
    }

    @Test
    public void busyModeTieShowsMidResult() {
        DanmuPKInfoVo info = new DanmuPKInfoVo();
        // In hidden mode a tie shows the middle result frame, not the left one.
        info.mode = StatusCodes.pkModeHidden;
        info.PKState = StatusCodes.pkStateRunning;
        send(packet(3, info, null));
        DanmuFullVo tie = packet(5, null, null);
        tie.bgItems.get(0).result = StatusCodes.pkResultTie;
        send(tie);
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_live_pk_result_mid).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.fl_live_pk_result_left).getVisibility());
    }

    @Test
    public void ruleReopenedWhileClosingStaysOpen() {
        // The first tap opens the rule panel, and playAnimation runs its slide-in to the end.
        room.findViewById(R.id.tv_pk_rule).performClick();
        View popup = room.findViewById(R.id.rl_playshowh5);
        playAnimation(popup);
        // a tap above the page starts its slide out, and the rule is tapped again meanwhile
        long t = SystemClock.uptimeMillis();
        // A down and an up at (10, 10), above the page, begin the slide-out.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // With frames paused, the slide-out animation is set but has not started.
        assertFalse(popup.getAnimation().hasStarted());
        // Tapping the rule again while the slide-out is pending leaves the panel visible once that
        // animation has played.
        room.findViewById(R.id.tv_pk_rule).performClick();
        playAnimation(popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    /** Runs the view's current animation to its end, as a second of frames would. */
    private static void playAnimation(View view) {
        // The first getTransformation at the current time starts the animation. After one second
        // of looper time the second call sees it past its end, and the final idle runs what the
        // end posts.
        Transformation transformation = new Transformation();
        view.getAnimation().getTransformation(SystemClock.uptimeMillis(), transformation);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.getAnimation().getTransformation(SystemClock.uptimeMillis(), transformation);
        AppTest.idle();
    }

    @Test
    public void finishedStrikeLetsTheNextOneShow() {
        // A strike with addition 0.2 and one second left.
        DanmuPKSMVo strike = new DanmuPKSMVo();
        strike.type = StatusCodes.pkMomentStrike;
        strike.addition = 0.2f;
        strike.remainDuration = 1;
        send(packet(8, null, strike));
        View strikeView = room.findViewById(R.id.pk_strike_view);
        View bang = room.findViewById(R.id.pk_bar).findViewById(R.id.iv_pk_fire_ball_bang);
        assertEquals(View.VISIBLE, strikeView.getVisibility());
        assertEquals(View.VISIBLE, bang.getVisibility());
        // An addition of 0.2 shows as +20%.
        assertEquals("Strike bonus +20%", text(R.id.tv_notice));

        // Two seconds of looper time pass the strike's one second, which hides both the strike
        // view and the bang.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, strikeView.getVisibility());
        assertEquals(View.GONE, bang.getVisibility());

        // Sending the same strike again shows it anew.
        send(packet(8, null, strike));
        assertEquals(View.VISIBLE, strikeView.getVisibility());
    }

    private void send(DanmuFullVo packet) {
        fragment.showDanmu(packet);
        AppTest.idle();
    }

    /** A chat answer holding one PK background item. */
    private static DanmuFullVo packet(int action, DanmuPKInfoVo info, DanmuPKSMVo moment) {
        // bgItems is a mutable list and items an empty one, so the result test can fetch item 0
        // and edit it in place.
        DanmuBgItemsVo item = new DanmuBgItemsVo();
        item.type = StatusCodes.bgPk;
        item.action = action;
        item.PKInfo = info;
        item.specialMoment = moment == null ? null : Collections.singletonList(moment);
        DanmuFullVo packet = new DanmuFullVo();
        packet.bgItems = new ArrayList<>(Collections.singletonList(item));
        packet.items = new ArrayList<>();
        return packet;
    }

    private int videoTop(int dimen) {
        // The layout params height is in pixels, so the dimension is read as a pixel size to
        // compare with it.
        return main.getResources().getDimensionPixelSize(dimen);
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** Whether a text view under the view holds the text. */
    static boolean hasText(View view, String text) {
        // Searches depth first and returns at the first TextView whose text contains the string.
        // Returns false for a tree with no such view.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
