/*
 * Drives the settings screen through its real views under Robolectric and checks what each row
 * leaves behind: stored switch values, the address handed to the started page, the cache size
 * label and the login state. The confirm helper taps a row, checks the dialog's message and
 * presses its confirm button, so every row that asks first is tested through the same dialog path.
 * Results that arrive later are awaited with waitFor instead of being asserted at once.
 */
package com.jalvebex.miroro.lite.view.settings;

import android.app.Dialog;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalvebex.miroro.lite.AppTest.click;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the side menu, logged in as Tom. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        // Login is skipped when a session already exists, so setup works whether or not one is
        // left over.
        if (!AppUtils.isLoggedIn()) {
            AppTest.login("13800000004", "123456");
        }
        // Each test starts from a screen opened through the side menu's settings row, not one
        // built directly, so the menu's route is exercised too.
        settings = AppTest.open(AppTest.openMenu(), R.id.ll_settings, SettingsActivity.class).get();
    }

    private boolean checked(SettingsActivity screen, int id) {
        return ((CheckedTextView) screen.findViewById(id)).isChecked();
    }

    /** Shows the confirm dialog of a row and answers it. */
    private void confirm(int rowId, int messageId) {
        click(settings.findViewById(rowId));
        // The latest dialog is the one the row click just showed; the message check fails if the
        // row opened some other dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(messageId),
                ((TextView) dialog.findViewById(R.id.tv_single_line_content)).getText().toString());
        click(dialog.findViewById(R.id.btn_confirm));
    }

    @Test
    public void switchesAreSavedAndShownOnReturn() {
        assertTrue(checked(settings, R.id.ct_content_bg_play));
        assertFalse(checked(settings, R.id.ct_content_hard_decode));
        click(settings.findViewById(R.id.ct_content_bg_play));
        click(settings.findViewById(R.id.ct_content_hard_decode));
        click(settings.findViewById(R.id.ct_content_wlan_only));
        // Reads the stored switch straight from preferences with true as the fallback, so false
        // here proves the toggle was written and not only drawn.
        assertFalse(KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_ALLOW_BG_PLAY", true));

        // A second, freshly built screen can show the toggled states only by reading them back
        // from storage.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(checked(again, R.id.ct_content_bg_play));
        assertTrue(checked(again, R.id.ct_content_hard_decode));
        assertTrue(checked(again, R.id.ct_content_wlan_only));
    }

    @Test
    public void aboutAndPrivacyOpenTheServersPages() {
        String host = AppTest.server().baseUrl();
        click(settings.findViewById(R.id.rl_content_about));
        String about = shadowOf(settings).getNextStartedActivity().getStringExtra("url");
        assertTrue(about, about.startsWith(host + "m-lite/about-us.htm?version="));
        click(settings.findViewById(R.id.rl_content_private));
        assertEquals(host + "m-lite/settings/privacy.htm", shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void clearCacheAsksThenShowsNothingLeft() {
        confirm(R.id.rl_content_clear_cache, R.string.settings_menu_clear_cache_dialog_notice);
        // Clearing finishes later; the success toast marks the end, and only then is the size
        // label checked.
        waitFor(() -> settings.getString(R.string.settings_menu_clear_cache_dialog_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0M", ((TextView) settings.findViewById(R.id.tv_menu_cache_size)).getText().toString());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndCloses() {
        confirm(R.id.rl_content_quit, R.string.settings_menu_quit_dialog_notice);
        // The screen closes itself after logout, so waiting for it to finish is the sign that
        // logout has run.
        waitFor(settings::isFinishing);
        assertFalse(AppUtils.isLoggedIn());
        assertEquals(settings.getString(R.string.settings_menu_quit_dialog_quit_success), ShadowToast.getTextOfLatestToast());
    }
}
