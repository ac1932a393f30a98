/*
 * Opens ShareManager's share sheet for given channel lists and reads back the labels in the latest
 * AlertDialog's list. It then shares a profile through ShareHelper and taps copy to check the link
 * put on the clipboard. The platform labels appear as SinaWeibo, QQ, QZone, Wechat and
 * WechatMoments, followed by the copy and screenshot strings from resources.
 */
package tv.miroro.hades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.bean.SpaceDetailVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.view.main.danmu2.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.miroro.hades.model.ShareInfo;

import static org.junit.Assert.assertEquals;

/**
 * What the share sheet offers: the platforms, copy and screenshot buttons that a share's channels
 * (1-5 platforms, 6 copy, 7 screenshot; none or -1 all) and the caller leave.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own activity and
     * label strings.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String copy = activity.getString(R.string.hades_share_copy);
    private final String screenshot = activity.getString(R.string.hades_capture_screen_share);

    private static ListView sheet() {
        // Each call reads the newest dialog, so the several sheets opened in one test are each
        // checked as they open.
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
    }

    /** The sheet's labels for a room share (screenshot allowed) with these channels. */
    private List<String> offered(Integer... channels) {
        ShareInfo info = new ShareInfo();
        info.channels = new ArrayList<>(Arrays.asList(channels));
        // Each call builds a new ShareInfo from the given channels and opens a new sheet on the
        // same activity.
        ShareManager.showShareDialog(activity, info, null, false, true, null, null, null);
        AppTest.idle();
        ListAdapter items = sheet().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            // String.valueOf turns each adapter item into the label compared below.
            labels.add(String.valueOf(items.getItem(i)));
        }
        return labels;
    }

    @Test
    public void channelsPickPlatformsCopyAndScreenshot() {
        List<String> all = Arrays.asList("SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments", copy, screenshot);
        // With no channels, or with -1 among them even beside 2, every platform plus copy and
        // screenshot is offered.
        assertEquals(all, offered());
        assertEquals(all, offered(2, -1));
        // Channels 2 and 4 keep only QQ and Wechat. 6 adds copy and 7 adds screenshot next to the
        // chosen platforms.
        assertEquals(Arrays.asList("QQ", "Wechat"), offered(2, 4));
        assertEquals(Arrays.asList("SinaWeibo", copy), offered(1, 6));
        assertEquals(Arrays.asList("WechatMoments", screenshot), offered(5, 7));
    }

    @Test
    public void profileShareCopiesItsLinkAndHasNoScreenshot() {
        SpaceDetailVo space = new SpaceDetailVo();
        space.user = new UserVo();
        space.user.uid = 10002;
        space.user.nickname = "Kai";
        ShareHelper.shareProfile(activity, space);
        AppTest.idle();
        ListView sheet = sheet();
        // A profile share lists six items, with copy last at position 5 and no screenshot.
        assertEquals(6, sheet.getAdapter().getCount());
        assertEquals(copy, sheet.getAdapter().getItem(5));
        // The click passes the row view, position 5 and id 5, as the list would for a tap.
        sheet.performItemClick(sheet.getChildAt(5), 5, 5);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's base URL plus m/share.htm with type=5, the user's uid as
        // targetId and _fromView=22.
        assertEquals(AppTest.server().baseUrl() + "m/share.htm?type=5&targetId=10002&_fromView=22",
                String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }
}
