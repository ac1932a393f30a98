/*
 * Holds the report target and its reason list for a ReportDialog. When a reason is chosen, it
 * sends that reason's value to the server through AgreementUrls.report. The callback parses the
 * JSON reply and forwards the result code and message to the attached view. A reply with a nonzero
 * code is routed through onFailure, so success and every kind of failure end in one onReportResult
 * call. Replies that arrive after the view has detached are dropped.
 */
package com.jalvebex.miroro.view.dialog.report;

import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.mvp.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportPresenter extends BasePresenter<ReportDialog> {
    /**
     * Filled once in the constructor and read directly by the dialog's adapter.
     */
    final List<ReportReasons.ReportReason> reasons = new ArrayList<>();
    // 1 动态，2 视频
    int reportType = -1;

    String targetId = "";

    public ReportPresenter(int entityType, String id) {
        this.reportType = entityType;
        this.targetId = id;
        // Any entity type other than 1 or 2 leaves the list empty.
        if (reportType == 1) {
            ReportReasons.fillDynamicsReasons(reasons);  //fill report types
        } else if (reportType == 2) {
            ReportReasons.fillVideoReasons(reasons);
        }
    }

    public void report(ReportReasons.ReportReason position) {
        // For any other entity type, nothing is sent.
        if (reportType == 2) {
            sendReport(position);
        } else if (reportType == 1) {
            sendReport(position);
        }
    }

    private void sendReport(ReportReasons.ReportReason item) {
        // The reason's value is sent, not its list position; the heading's -1 never reaches this
        // call because the dialog filters headings out.
        AgreementUrls.getInstance().report(targetId, item.value, new ReportCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String tag,JSONObject json) {
                if (!isViewAttached()) {
                    return;
                }
                ParserRet ret = ResponseParser.parse(json);
                // A nonzero code goes through onFailure, so it gets the same detached-view check
                // before the dialog sees it.
                if (ret.mRc == 0) {
                    view.onReportResult(ret.mRc, ret.mMessage);
                } else {
                    onFailure(ret.mRc, ret.mMessage);
                }
            }

            @Override
            public void onFailure(int rc, String errinfo) {
                if (!isViewAttached()) {
                    return;
                }
                view.onReportResult(rc, errinfo);
            }
        });
    }
}
