/*
 * Tests the network diagnosis screen, reached by clicks through the side menu and settings after a
 * login when needed. One test runs the diagnosis and reads the lookup and connect lines for the
 * app's host from its log. The other holds the run by taking the log's lock and checks that back
 * asks before leaving. It then checks that back finishes the screen once the run has ended.
 */
package com.jalvebex.miroro.lite.view.diagnose;

import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.settings.SettingsActivity;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.jalvebex.miroro.lite.AppTest.click;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The network test, opened from the side menu's settings. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseTest {
    private DiagnoseActivity diagnose;

    @Before
    public void openDiagnose() {
        // The side menu only opens for a logged-in user, and login state can persist from an
        // earlier test, so the login is skipped when already in place.
        if (!AppUtils.isLoggedIn()) {
            AppTest.login("13800000003", "123456");
        }
        SettingsActivity settings = AppTest.open(AppTest.openMenu(), R.id.ll_settings, SettingsActivity.class).get();
        diagnose = AppTest.open(settings, R.id.rl_content_network_test, DiagnoseActivity.class).get();
    }

    private String log() {
        return ((TextView) diagnose.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void logShowsTheLookupOfTheAppsHost() {
        click(diagnose.findViewById(R.id.btn_start_test));
        // The test server listens on a port chosen at start, so the expected log line is built
        // from the host URL.
        int port = Uri.parse(ServerConfig.getLiteApiHost()).getPort();
        waitFor(() -> log().contains("TCP connect 127.0.0.1:" + port + ": "));
        // The host is the loopback address, so the log shows it both as the domain and as its
        // lookup result.
        assertTrue(log(), log().contains("Domain: 127.0.0.1\nDNS lookup: 127.0.0.1 ("));
    }

    @Test
    public void leavingWhileItRunsAsksFirst() {
        // The run is held at its first log line (the service writes its log under the log's lock).
        LDNetDiagnoService service = LDNetDiagnoService.getInstance(RuntimeEnvironment.getApplication(), "", "",
                "", "", "", "", ServerConfig.getLiteApiHost(), "", "", "", "", null);
        // While this lock is held the run cannot write its log, so it is still running for every
        // check inside the block.
        synchronized (service.getLogInfo()) {
            click(diagnose.findViewById(R.id.btn_start_test));
            diagnose.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(diagnose.getString(R.string.diagnose_quit_dialog_content),
                    ((TextView) dialog.findViewById(R.id.tv_single_line_content)).getText().toString());
            // Cancel must keep the screen open while the run goes on.
            click(dialog.findViewById(R.id.btn_cancel));
            assertFalse(diagnose.isFinishing());
        }
        // Leaving the block releases the lock and the run can finish, after which back no longer
        // asks first.
        waitFor(() -> !service.isRunning());
        diagnose.onBackPressed();
        assertTrue(diagnose.isFinishing());
    }
}
