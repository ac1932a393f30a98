/*
 * Bottom report sheet that lists reasons from a ReportPresenter. Entries of type 1 are
 * non-clickable headings with their own layout. Every other entry opens a confirmation dialog, and
 * confirming sends that reason through the presenter, which answers through onReportResult. The
 * adapter reads the presenter's own reasons list, and the presenter is attached in
 * createContentView. A result code of 0 shows a success toast and closes the sheet; any other code
 * shows the server message or a default failure text.
 */
package com.jalvebex.miroro.view.dialog.report;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.dialog.BaseAlertDialog;
import com.jalvebex.miroro.lite.widget.dialog.WindowParams;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager;
import tv.miroro.zues.widget.sweetalert.ConfirmDialog;

public class ReportDialog extends BaseAlertDialog {
    private int reportType;
    private ReportPresenter presenter;
    /**
     * Backed directly by presenter.reasons, so the rows are exactly the presenter's entries, in
     * its order.
     */
    CommonRecyclerViewAdapter<ReportReasons.ReportReason> adapter;

    public ReportDialog(Context context, String id) {
        super(context, R.style.RecAlertDialog_Bottom);
        // Entity type 1 selects the dynamics reason list, and id becomes the target of the report.
        presenter = new ReportPresenter(1, id);
    }

    public static ReportDialog newInstance(Context context, String id) {
        return new ReportDialog(context, id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.dialog_report, container, false);
        final RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        // presenter.reasons was already filled in the presenter constructor, so the list has its
        // heading and five reasons when the adapter is built.
        adapter = new CommonRecyclerViewAdapter<ReportReasons.ReportReason>(presenter.reasons, R.layout.recycleitem_report_item,
                (view, position) -> onItemClick(view, position)) {

            @Override
            public void bind(CommonRecyclerViewAdapter.CommonViewHolder holder, ReportReasons.ReportReason item) {
                holder.setText(tv.miroro.poseidon.R.id.tv_title, item.labelRes);
                // Heading rows are made non-clickable, so only selectable reasons respond to taps.
                if (item.type == 1) {
                    holder.itemView.setClickable(false);
                } else {
                    holder.itemView.setClickable(true);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The item's type doubles as the view type: 1 gets the title layout and anything
                // else gets the default row layout.
                return presenter.reasons.get(position).type;
            }

            @Override
            protected int getItemLayout(int viewType) {
                if (viewType == 1) {
                    return R.layout.recycleitem_report_title;
                } else {
                    return super.getItemLayout(viewType);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        //cancel button
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancelClick(v));
        // Attaching here lets the presenter's network callbacks reach this dialog through
        // onReportResult.
        presenter.attachView(this);
        return contentView;
    }


    private void onItemClick(View view, int position) {
        ReportReasons.ReportReason item = presenter.reasons.get(position);
        // Headings are ignored here as well, so a click that still reaches a title row never opens
        // a confirmation.
        if (item.type == 1) { //title skip
            return;
        } else {
            showConfirm(reportType, item);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected WindowParams createLayoutParams(int windowWidth, int windowHeight) {
        WindowParams layoutParams = new WindowParams();
        // Width is the window width minus 24 dp; for example, a 1080 px window at density 3 gives
        // 1080 - 72 = 1008 px.
        layoutParams.width = windowWidth - DensityUtils.dpToPx(24.0F);
        return layoutParams;
    }

    public void onReportResult(int code, String message) {
        if (code == 0) {
            ToastUtils.show(getContext(), R.string.report_success);
            dismiss();
        } else {
            // Prefers the server's message and falls back to the generic failure string when it is
            // empty.
            String text = StringUtils.isEmpty(message) ? getContext().getString(R.string.report_failed) : message;
            ToastUtils.show(getContext(), text);
        }
    }

    private void showConfirm(int reportType, ReportReasons.ReportReason item) {
        int text;
        // Type 2 selects the video hint; 1 and every other value select the dynamics hint.
        if (reportType == 1) {
            text = R.string.dynamics_report_hint;
        } else if (reportType == 2) {
            text = R.string.dynamics_report_video_hint;
        } else {
            text = R.string.dynamics_report_hint;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext())
                .setCancelListener(d -> dismissAlert(d))
                .setConfirmListener(d -> confirmReport(item, d))
                .setCancelText(getContext().getString(R.string.alert_dialog_cancel))
                .setConfirmText(getContext().getString(R.string.alert_dialog_ok))
                .setContent(getContext().getString(text));
        // Width is the screen width minus alert_margin_h on each side; for example, a 1080 px
        // screen with a 48 px margin gives 984 px.
        confirmDialog.getWindow().setLayout(DisplayUtils.getScreenSize(getContext()).x - getContext().getResources()
                .getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmDialog.show();
    }

    private static void dismissAlert(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }

    private void confirmReport(ReportReasons.ReportReason position, ConfirmDialog confirmDialog) {
        // The confirmation closes first; the report is sent asynchronously and its outcome comes
        // back later through onReportResult.
        confirmDialog.close();
        presenter.report(position);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

}
