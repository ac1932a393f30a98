/*
 * Shows a fixed-width recharge prompt with a recharge button and a cancel button. The recharge
 * button closes the dialog and then opens the recharge screen with a "_fromView" query parameter;
 * cancel only closes it. Taps outside the window don't close it. createView must run before
 * onClick can be reached, because that is where both buttons get this dialog as their click
 * listener.
 */
package com.jalvebex.miroro.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.view.base.BaseDialogFragment;

import tv.miroro.zues.utils.DisplayUtils;

/**
 * 充值弹窗
 *
 */
public class RechargeDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView rechargeView;
    private TextView cancelView;

    public static RechargeDialog newInstance() {
        return new RechargeDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Turns off closing by an outside tap, so the user has to pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recharge, container, false);
        rechargeView = view.findViewById(R.id.tv_recharge);
        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewReady(View view) {

    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked view's id picks the branch; any other
        // id does nothing.
        int i = v.getId();
        if (i == R.id.tv_recharge) {
            // Allowing state loss keeps a click that arrives after the host saved its state from
            // throwing. The dialog closes before the recharge screen is opened.
            dismissAllowingStateLoss();
            Router2.openRecharge(activity, QueryParser.build("_fromView","58"));

        } else if (i == R.id.tv_cancel) {
            dismissAllowingStateLoss();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog window exists by then: 300 dp wide and as tall as
        // its content.
        setWindowSize(DisplayUtils.dpToPx(activity, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
