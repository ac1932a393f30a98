package com.jalvebex.miroro.lite.view.main;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import tv.miroro.poseidon.PushMessage;
import tv.miroro.poseidon.RoomIntents;
import tv.miroro.record.player.lite.RecVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's outside links: sharing the playing room, push registration and a pushed room
 * link, and the network flags.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppTest.idle();
    }

    /** The labels of the sheet that shows now. */
    private static List<String> sheet() {
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    @Test
    public void sharedRoomOffersPlatformsAndCopiesItsLink() {
        controller = AppTest.startMain();
        MainActivity main = controller.get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                ((MainFragment) f).livePanel.onSwipedLeft();
            }
        }
        View room = ((RecyclerView) main.findViewById(R.id.rv_content)).getChildAt(0);
        ViewGroup bar = room.findViewById(R.id.ll_bottom_all_button);
        AppTest.waitFor(() -> bar.getChildCount() > 0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("share".equals(((ConfigDetail) bar.getChildAt(i).getTag()).mTargetKey)) {
                bar.getChildAt(i).performClick();
            }
        }
        AppTest.idle();
        String copy = main.getString(R.string.hades_share_copy);
        assertEquals(Arrays.asList("SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments", copy,
                main.getString(R.string.hades_capture_screen_share)), sheet());
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(5), 5, 5);
        AppTest.idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppTest.server().baseUrl() + "m/share.htm?type=1&targetId=1001",
                String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void registrationIdReachesServerAtStart() {
        controller = AppTest.startMain();
        String id = JPushInterface.getRegistrationID(controller.get());
        assertFalse(id.isEmpty());
        AppTest.waitFor(() -> !AppTest.server().received("push").isEmpty());
        JSONObject sent = AppTest.server().received("push").get(0);
        assertEquals(id, sent.getString("device_wid"));
        assertEquals("-1", sent.getString("uid"));
    }

    /** True once the feed shows the room playing. */
    private boolean plays(String roomId) {
        RecyclerView feed = controller.get().findViewById(R.id.rv_content);
        for (int i = 0; i < feed.getChildCount(); i++) {
            RecVideoView video = feed.getChildAt(i).findViewById(R.id.view_video);
            if (video != null && video.isPlaying() && video.getPlayInfo().contains("live/" + roomId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void roomLinkOpensAndPlaysThatRoom() {
        PushMessage message = new PushMessage();
        message.targetKey = "1003";
        Intent link = RoomIntents.createRoomIntent(RuntimeEnvironment.getApplication(), message);
        controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        AppTest.waitFor(() -> plays("1003"));
        message.targetKey = "1002";
        controller.newIntent(RoomIntents.createRoomIntent(RuntimeEnvironment.getApplication(), message));
        AppTest.waitFor(() -> plays("1002"));
    }

    @Test
    public void networkFlagsFollowConnectivity() {
        controller = AppTest.startMain();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowToast.reset();
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTest.idle();
        assertTrue(AppUtils.isWifi());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTest.idle();
        assertTrue(AppUtils.isMobile() && !AppUtils.isWifi());
        assertEquals(controller.get().getString(R.string.main_content_net_4g_warning), ShadowToast.getTextOfLatestToast());
    }
}
