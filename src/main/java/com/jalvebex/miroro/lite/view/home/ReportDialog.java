/*
 * Opens the user report dialog with the home page's own report item labels and values.
 */
package com.jalvebex.miroro.lite.view.home;

import android.content.Context;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.view.usercard.ReportUserDialog;

public class ReportDialog extends ReportUserDialog {
    public ReportDialog(Context context) {
        super(context);
    }

    @Override
    protected int getItemsResId() {
        return R.array.home_report_item;
    }

    @Override
    protected int getValuesResId() {
        return R.array.home_report_item_value;
    }
}
