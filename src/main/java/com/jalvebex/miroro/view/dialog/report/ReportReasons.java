/*
 * Fills a caller's list with one heading entry (type 1, value -1) followed by five selectable
 * reasons (type 2). Each selectable reason carries the code reported to the server and a label
 * string. The dynamics and video lists differ only in the heading label. Because the list is
 * cleared first, a repeated call replaces the entries instead of appending to them.
 */
package com.jalvebex.miroro.view.dialog.report;

import android.support.annotation.StringRes;

import com.jalvebex.miroro.lite.R;

import java.util.List;

public class ReportReasons {
    public static void fillDynamicsReasons(List<ReportReason> items) {
        items.clear();
        items.add(new ReportReason(1, -1, R.string.report_dynamics));
        items.add(new ReportReason(2, 2, R.string.dialog_sex));
        items.add(new ReportReason(2, 4, R.string.dialog_thief));
        items.add(new ReportReason(2, 7, R.string.dialog_plugin));
        items.add(new ReportReason(2, 9, R.string.dynamics_report_02));
        items.add(new ReportReason(2, 5, R.string.dialog_other));
    }

    public static void fillVideoReasons(List<ReportReason> items) {
        items.clear();
        items.add(new ReportReason(1, -1, R.string.report_video));
        items.add(new ReportReason(2, 2, R.string.dialog_sex));
        items.add(new ReportReason(2, 4, R.string.dialog_thief));
        items.add(new ReportReason(2, 7, R.string.dialog_plugin));
        items.add(new ReportReason(2, 9, R.string.dynamics_report_02));
        items.add(new ReportReason(2, 5, R.string.dialog_other));
    }

    /**
     * Type 1 marks a heading and 2 a selectable reason; value is the code sent with a report, and
     * labelRes is the string shown in the row.
     */
    public static class ReportReason {
        public int type;
        public int value;

        @StringRes
        public int labelRes;

        public ReportReason(int type, int value, @StringRes int labelRes) {
            this.type = type;
            this.value = value;
            this.labelRes = labelRes;
        }
    }
}
