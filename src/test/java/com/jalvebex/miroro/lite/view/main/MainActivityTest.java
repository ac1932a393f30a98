/*
 * Robolectric tests of the main screen's links to the outside: the share sheet for the playing
 * room, push registration sent at start, a tapped push notification opening its room, and the
 * Wi-Fi and mobile flags with their warning toast. shareRoom is the common entry for both share
 * tests: it starts the main screen, swipes the live panel, waits for the bottom bar and the room
 * info, taps share and returns the sheet's list. Each test keeps its controller in the field so
 * closeMain tears it down and drains the looper afterwards.
 */
package com.jalvebex.miroro.lite.view.main;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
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
        // Drains work posted during teardown so it cannot spill into the next test.
        AppTest.idle();
    }

    /** Opens the playing room's detail and taps its bar's share; the sheet's list. */
    private ListView shareRoom() {
        controller = AppTest.startMain();
        MainActivity main = controller.get();
        // The MainFragment is found by type among the manager's fragments, and onSwipedLeft is
        // called on it directly instead of performing a swipe.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                ((MainFragment) f).livePanel.onSwipedLeft();
            }
        }
        // Child 0 is the first room the feed shows.
        View room = ((RecyclerView) main.findViewById(R.id.rv_content)).getChildAt(0);
        ViewGroup bar = room.findViewById(R.id.ll_bottom_all_button);
        // The bottom bar fills in later, so the share icon can be found only once the bar has
        // children.
        AppTest.waitFor(() -> bar.getChildCount() > 0);
        // share acts on the room's info, whose answer also greets in the chat's first row
        AppTest.waitFor(() -> MainScreenTest.greets(room, "Luna"));
        AppTest.bottomIcon(room, "share").performClick();
        AppTest.idle();
        // The share sheet is an AlertDialog, and its list view has one item per target.
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
    }

    @Test
    public void sharedRoomOffersPlatformsAndCopiesItsLink() {
        ListView sheet = shareRoom();
        MainActivity main = controller.get();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(sheet.getAdapter().getItem(i)));
        }
        // Five platform names, then two app strings: copy link and screenshot share.
        assertEquals(Arrays.asList("SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments",
                main.getString(R.string.hades_share_copy), main.getString(R.string.hades_capture_screen_share)), labels);
        // Item 5 is copy link; the clipboard then holds the share page URL with type 1 and the
        // room id 1001.
        sheet.performItemClick(sheet.getChildAt(5), 5, 5);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppTest.server().baseUrl() + "m/share.htm?type=1&targetId=1001",
                String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    /** The card itself needs the device's screen capture, which answers nothing here. */
    @Test
    public void screenshotShareAsksForScreenCapture() {
        ListView sheet = shareRoom();
        MainActivity main = controller.get();
        // The Intent from the projection service names the component the app is expected to start.
        Intent capture = ((MediaProjectionManager) main.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // Registering the component and an intent filter makes the capture Intent resolvable in
        // the shadow package manager.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(capture.getComponent());
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(capture.getComponent(), new IntentFilter());
        // Item 6 is screenshot share, which must ask for screen capture with request code 1.
        sheet.performItemClick(sheet.getChildAt(6), 6, 6);
        AppTest.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(capture.getComponent(), asked.intent.getComponent());
        assertEquals(1, asked.requestCode);
    }

    @Test
    public void registrationIdReachesServerAtStart() {
        // The count of push registrations received is taken before start, so the check is relative
        // to it.
        int before = AppTest.server().received("push").size();
        controller = AppTest.startMain();
        String id = JPushInterface.getRegistrationID(controller.get());
        assertFalse(id.isEmpty());
        AppTest.waitFor(() -> AppTest.server().received("push").size() > before);
        JSONObject sent = AppTest.server().received("push").get(before);
        assertEquals(id, sent.getString("device_wid"));
        // The test does not log in, and in that case the uid field reads "-1".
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
    public void tappedPushOpensAndPlaysItsRoom() {
        Context app = RuntimeEnvironment.getApplication();
        // Sends the push SDK's opened-notification broadcast; pushContent is itself a JSON string
        // nested in the extra, and it carries room 1003.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, "7")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"pushContent\":\"{\\\"targetKey\\\":\\\"1003\\\"}\"}"));
        AppTest.idle();
        // The receiver starts the room link from the application, so the Intent is read from the
        // application's shadow.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("chushoulite://room?roomId=1003", link.getDataString());
        // The link must resolve to MainActivity through the app's declared intent filters.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        AppTest.waitFor(() -> plays("1003"));
        PushMessage message = new PushMessage();
        message.targetKey = "1002";
        // newIntent hands a second room link to the running screen, which must switch to room
        // 1002.
        controller.newIntent(RoomIntents.createRoomIntent(app, message));
        AppTest.waitFor(() -> plays("1002"));
    }

    @Test
    public void networkFlagsFollowConnectivity() {
        controller = AppTest.startMain();
        // At start the app's flags report a mobile-only connection.
        assertTrue(AppUtils.isMobileOnly());
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Toasts are cleared so the null check below sees only what this broadcast causes.
        ShadowToast.reset();
        // The connectivity broadcast makes the app read the network state again.
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTest.idle();
        assertTrue(AppUtils.isWifi());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTest.idle();
        assertTrue(AppUtils.isMobile() && !AppUtils.isWifi());
        // Losing Wi-Fi while mobile remains shows the 4G warning, while gaining Wi-Fi showed no
        // toast.
        assertEquals(controller.get().getString(R.string.main_content_net_4g_warning), ShadowToast.getTextOfLatestToast());
    }
}
