/*
 * Centered confirm/cancel dialog with a one-line message, configured through chained setters
 * before it is shown. The first show inflates the layout, and bindData copies the message and
 * button texts into the views. The fixed width comes from createLayoutParams. Each button calls
 * its listener if one is set and otherwise just dismisses.
 */
package com.jalvebex.miroro.lite.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

public class SimpleAlertDialog extends BaseAlertDialog implements View.OnClickListener {

    /**
     * Dialog width in dp, converted to pixels in createLayoutParams.
     */
    private int width = 280;
    private int height = 105;

    private RelativeLayout contentLayout;

    private TextView messageView;

    private Button cancelButton;

    private View divider;

    private Button confirmButton;

    private String message;

    /**
     * The default button labels are read from the application context when the dialog object is
     * created.
     */
    private String confirmText = AppUtils.getContext().getString(R.string.diagnose_quit_dialog_ok);

    private String cancelText = AppUtils.getContext().getString(R.string.diagnose_quit_dialog_cancel);

    private OnButtonClickListener confirmListener;

    private OnButtonClickListener cancelListener;


    public SimpleAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected WindowParams createLayoutParams(int screenWidth, int screenHeight) {
        WindowParams params = new WindowParams();
        // Width is fixed at 280 dp converted by DensityUtils.dpToPx, while the height follows the
        // content.
        params.setWidth(DensityUtils.dpToPx((float) width));
        params.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * Setters only store values; they must be called before the first show, because bindData
     * copies them once, when the content view is created.
     */
    public SimpleAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public SimpleAlertDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public SimpleAlertDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without a parent, so the root's layout_ attributes are dropped; the window size
        // set in onStart decides the dialog's size.
        View view = inflater.inflate(R.layout.simple_alert_dialog_main, null);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        messageView = (TextView) view.findViewById(R.id.tv_single_line_content);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        divider = view.findViewById(R.id.vertial_view);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        bindData();
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    private void bindData() {
        messageView.setText(message);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            // A listener, when set, replaces the default dismiss, so it must close the dialog
            // itself if needed.
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (view == confirmButton) {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismiss();
            }
        }
    }

    public SimpleAlertDialog setConfirmListener(OnButtonClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public SimpleAlertDialog setCancelListener(OnButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public interface OnButtonClickListener {
        void onClick(SimpleAlertDialog dialog);
    }
}
