/*
 * Exercises the update check that starting the main screen makes, with the server's offered update
 * set per test through setUpdate. It checks the update dialog, the request filed with
 * DownloadManager, the once-a-day limit that the stored check time enforces, and the install
 * intent for an update already on disk. The before-step removes that stored time so each test's
 * first check runs. shown reads Robolectric's latest dialog, and awaitCheck waits until the server
 * has logged a given number of update requests and a further half second has passed.
 */
package com.jalvebex.miroro.lite.view.main.danmu2;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.usercard.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check the main screen makes at its start, against the version the stand-in server
 * offers (the app is versionCode 1), and the install of a downloaded update.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void forgetLastCheck() {
        // Without this removal, a check stored by an earlier test would make this test's first
        // check count as a second check within the day.
        KvPreferences.getDefault().remove2("DISK_CACHE_CHECK_UPDATE_TIME").commit2();
    }

    @After
    public void closeMain() {
        // The controller stays null when a test fails before it starts the main screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppTest.idle();
    }

    /** The update dialog that shows, or null. */
    private static UpdateDialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be of another type or may already be closed, and either case gives
        // null.
        return dialog instanceof UpdateDialog && dialog.isShowing() ? (UpdateDialog) dialog : null;
    }

    /** Lets the server's answer to the n-th update check come back (half a second after it went). */
    private static void awaitCheck(int n) {
        // Callers pass the count taken before their own check plus one, so update requests from
        // earlier tests cannot end the wait.
        AppTest.waitFor(() -> AppTest.server().received("update").size() >= n);
        // A fixed half second by the wall clock: without it, a "nothing shows" assertion could
        // pass before the answer had even arrived.
        long answered = System.currentTimeMillis() + 500;
        AppTest.waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void newerVersionShowsDialogAndConfirmDownloadsIt() throws Exception {
        AppTest.server().setUpdate(2, 1);
        controller = AppTest.startMain();
        AppTest.waitFor(() -> shown() != null);
        assertEquals(View.VISIBLE, shown().findViewById(R.id.ll_cancel).getVisibility());
        shown().findViewById(R.id.btn_confirm).performClick();
        // The confirm click stores the download id, and -1 is returned when none is stored. The
        // DownloadManager shadow looks up the filed request by that id.
        long id = KvPreferences.getDefault().getLongOr("DISK_CACHE_DOWNLOAD_REFERENCE", -1);
        DownloadManager manager = (DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(AppTest.server().baseUrl() + "download/Lite_1.1.0.apk",
                shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
    }

    @Test
    public void equalVersionShowsNothing() throws Exception {
        AppTest.server().setUpdate(1, 1);
        // The count is taken before start, so awaitCheck(checks + 1) waits for this screen's own
        // check.
        int checks = AppTest.server().received("update").size();
        controller = AppTest.startMain();
        awaitCheck(checks + 1);
        assertSame(null, shown());
        // With an equal version the stored check time stays 0, so no check is recorded for the
        // day.
        assertEquals(0, KvPreferences.getDefault().getLong("DISK_CACHE_CHECK_UPDATE_TIME"));
    }

    @Test
    public void secondCheckWithinDayShowsNothingUnlessForced() {
        AppTest.server().setUpdate(2, 1);
        controller = AppTest.startMain();
        AppTest.waitFor(() -> shown() != null);
        // Cancel closes the first dialog, and the MiroroApi.checkUpdate call below then makes a
        // second check within the same day.
        shown().findViewById(R.id.btn_cancel).performClick();
        int checks = AppTest.server().received("update").size();
        MiroroApi.checkUpdate();
        awaitCheck(checks + 1);
        assertSame(null, shown());
        // With setUpdate(2, 0), the next check shows the dialog despite the earlier check today,
        // and that dialog hides its cancel row.
        AppTest.server().setUpdate(2, 0);
        MiroroApi.checkUpdate();
        AppTest.waitFor(() -> shown() != null);
        assertEquals(View.GONE, shown().findViewById(R.id.ll_cancel).getVisibility());
    }

    @Test
    public void downloadedUpdateInstallsThroughFileProvider() throws Exception {
        AppTest.server().setUpdate(2, 1);
        // An empty file with the offered apk's name in the download directory makes confirm start
        // an install instead of a download.
        File apk = new File(AppUpdater.getDownloadDir(), "Lite_1.1.0.apk");
        new FileOutputStream(apk).close();
        controller = AppTest.startMain();
        AppTest.waitFor(() -> shown() != null);
        shown().findViewById(R.id.btn_confirm).performClick();
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is shared through a content URI under the app's provider authority, not a file
        // path.
        assertEquals("content://com.jalvebex.miroro.lite.miroro.Provider/external_files/Download/Lite_1.1.0.apk",
                install.getData().toString());
        // The file is removed so that a later confirm goes back to downloading.
        apk.delete();
    }
}
