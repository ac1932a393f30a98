/*
 * Logs in, shows the report dialog on the home screen for timeline "9001" and taps its rows,
 * checking what the server received. Tapping the title row must open nothing; tapping the reason
 * row opens a confirm dialog. Confirming it must post one "report" request and close the dialog.
 */
package com.jalvebex.miroro.view.dialog.report;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.view.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.jalvebex.miroro.lite.AppTest.idle;
import static com.jalvebex.miroro.lite.AppTest.login;
import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {
    @Test
    public void reportPostReachesServer() {
        login("13800000002", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ReportDialog dialog = ReportDialog.newInstance(home, "9001");
        dialog.show();
        idle();
        RecyclerView reasons = dialog.findViewById(R.id.recycler_view);
        // the title row asks nothing
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The report dialog is still the latest dialog, so tapping the title row opened no
        // follow-up dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // The earlier "report" count is kept so index before picks out the request this tap
        // causes, even if earlier work posted reports.
        final int before = server().received("report").size();
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The confirm button belongs to the dialog the reason tap opened, which is now the latest
        // dialog, not the report dialog itself.
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_dialog_confirm).performClick();
        // Polls both conditions because the post and the dismissal may land after the click
        // returns, where one idle() could check too early.
        waitFor(() -> server().received("report").size() == before + 1 && !dialog.isShowing());
        JSONObject report = server().received("report").get(before);
        assertEquals("9001", report.getString("reportedTimelineId"));
        // Per this assertion, the reason at adapter position 1 is sent as type "2".
        assertEquals("2", report.getString("type"));
        assertFalse(dialog.isShowing());
    }
}
