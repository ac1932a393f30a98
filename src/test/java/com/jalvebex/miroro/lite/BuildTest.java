/*
 * Checks in one Robolectric test that the app's theme can host a support AlertDialog. It also
 * checks that two R classes share the id of the app name string, and that the app's toast shows
 * that string.
 */
package com.jalvebex.miroro.lite;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.jalvebex.miroro.lite.widget.toast.SystemToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's resources load: its theme takes a support AlertDialog, and a toast of the app shows. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void themeHoldsSupportDialogAndToastShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder below reads its theme from this activity, so the app theme is set first.
        activity.setTheme(R.style.AppTheme);
        new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage("m").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // Equal ids show that both packages' R classes point at the same merged resource.
        assertEquals(tv.miroro.hermes.R.string.app_name, R.string.app_name);

        new SystemToast(activity).setText(activity.getString(R.string.app_name)).show();
        // ShadowToast records the text of the last toast shown, so this passes only if show() got
        // through.
        assertEquals("Miroro Lite", ShadowToast.getTextOfLatestToast());
    }
}
