/*
 * Robolectric tests of the push settings screen for user 10001, opened from the menu through the
 * settings activity; the first row of its subscribed list is user 10002. openPush waits until the
 * server's list has drawn a row, and row reads that first child anew on each call. The longer test
 * clears the two stored switch keys and waits for the screen to store the server's answers. It
 * then flips the creator flag and both switches and destroys the activity. Leaving must write the
 * changes both to KvPreferences and to the server's push settings, and reopening must show them.
 */
package com.jalvebex.miroro.lite.view.push;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.view.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.jalvebex.miroro.lite.AppTest.click;
import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Push settings, from the side menu's settings, logged in as Luna (who follows Kai). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static ActivityController<PushActivity> openPush() {
        SettingsActivity settings = AppTest.open(AppTest.openMenu(), R.id.ll_settings, SettingsActivity.class).get();
        ActivityController<PushActivity> push = AppTest.open(settings, R.id.rl_content_board_notice, PushActivity.class);
        // The list fills asynchronously from the server, so callers get the controller only once a
        // first row exists.
        waitFor(() -> row(push) != null);
        return push;
    }

    /** The first creator's row, once the server's list shows. */
    private static View row(ActivityController<PushActivity> push) {
        RecyclerView list = push.get().findViewById(R.id.rv_subscribed);
        // Null while the list is empty, which the wait in openPush depends on.
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static boolean checked(View parent, int id) {
        return ((CheckedTextView) parent.findViewById(id)).isChecked();
    }

    @Before
    public void logIn() {
        if (!AppUtils.isLoggedIn()) {
            // Logs in as 10001 only when no session remains from another test.
            AppTest.login("13800000001", "123456");
        }
    }

    @Test
    public void creatorsAvatarOpensTheirCard() {
        // Tapping the avatar in the first row must open a user card showing the nickname Kai.
        click(row(openPush()).findViewById(R.id.iv_avatar));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog
                && "Kai".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_nickname)).getText()));
    }

    /** Whether the key holds a value: a missing one reads as each default in turn. */
    private static boolean stored(String key) {
        // A missing key reads true with one default and false with the other, so the two reads
        // differ; a stored key returns its value both times. stored is therefore true only once
        // the screen has written the key.
        return KvPreferences.getDefault().getBooleanOr(key, true) == KvPreferences.getDefault().getBooleanOr(key, false);
    }

    @Test
    public void switchesAndCreatorFlagAreStoredOnLeave() {
        // Clears both switch keys so the wait below sees values this screen writes, not ones left
        // by earlier runs.
        KvPreferences.getDefault().remove2("DISK_CACHE_KEY_MASTER_PUSH").remove2("DISK_CACHE_KEY_PUSH_NO_DISTURB").commit2();
        ActivityController<PushActivity> push = openPush();
        View kai = row(push);
        assertEquals("Kai", ((TextView) kai.findViewById(R.id.tv_name)).getText().toString());
        // both switches' answers are in: one landing after a tap would undo it
        waitFor(() -> stored("DISK_CACHE_KEY_MASTER_PUSH") && stored("DISK_CACHE_KEY_PUSH_NO_DISTURB"));
        assertTrue(checked(push.get().getWindow().getDecorView(), R.id.ct_content_push_notice));
        assertTrue(checked(kai, R.id.ct_allow_push));

        // The night switch is a toggle, so the test checks that its server value flipped rather
        // than expecting a fixed value.
        final boolean sleepBefore = server().pushSettings(10001).getBooleanValue("sleepDisturb");
        click(kai.findViewById(R.id.ct_allow_push));
        click(push.get().findViewById(R.id.ct_content_night_ignore));
        click(push.get().findViewById(R.id.ct_content_push_notice));
        // With the master switch off, the creator row's switch is disabled.
        assertFalse(row(push).findViewById(R.id.ct_allow_push).isEnabled());
        // Changes are sent on leaving, so the activity is destroyed before the waits on local
        // storage and the server.
        push.pause().stop().destroy();
        waitFor(() -> !KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_MASTER_PUSH", true));
        // the three changes have reached the server before the screen asks for them again
        waitFor(() -> server().pushSettings(10001).getBooleanValue("cancelled")
                && server().pushSettings(10001).getBooleanValue("sleepDisturb") != sleepBefore
                && server().pushSettings(10001).getJSONArray("off").contains(10002L));

        // A fresh screen loads from the server and must show master off, the night switch checked
        // and Kai's flag off.
        ActivityController<PushActivity> again = openPush();
        View decor = again.get().getWindow().getDecorView();
        waitFor(() -> !checked(decor, R.id.ct_content_push_notice) && checked(decor, R.id.ct_content_night_ignore));
        assertFalse(checked(row(again), R.id.ct_allow_push));
    }
}
