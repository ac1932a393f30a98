/*
 * Builds a title-less dialog from one layout that holds a message and two button views, all found
 * once in the constructor. Each button's click handler reads its listener field at click time. A
 * listener set at any point before the click is used, and with none set the click dismisses the
 * dialog. Every setter returns the dialog, so calls can be chained before show().
 */
package tv.miroro.zues.widget.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.miroro.zues.R;

/**
 * Alert with a message and a cancel and a confirm button. A button without a listener dismisses
 * the dialog.
 */
public class SweetAlertDialog extends Dialog {

    /**
     * The listener gets the dialog itself. When a listener is set, the dialog does not dismiss on
     * its own, so the listener must call dismiss if the dialog should close.
     */
    public interface SweetAlertOnClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;
    private SweetAlertOnClickListener cancelListener;
    private SweetAlertOnClickListener confirmListener;

    public SweetAlertDialog(Context context) {
        this(context, 0);
    }

    /**
     * Only the normal type, 0, is shown.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zues_dialog_confirm);
        // All three ids must be in the layout. A missing one leaves a null field, and the
        // setOnClickListener calls below would then throw.
        contentText = findViewById(R.id.zues_dialog_content);
        cancelButton = findViewById(R.id.zues_dialog_cancel);
        confirmButton = findViewById(R.id.zues_dialog_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read per click rather than captured here, so setCancelClickListener
                // can come after construction. Passing null to it brings back plain dismissal.
                if (cancelListener != null) {
                    cancelListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Null is allowed and restores the default of dismissing on click. The same holds for the
     * confirm setter.
     */
    public SweetAlertDialog setCancelClickListener(SweetAlertOnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(SweetAlertOnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(CharSequence text) {
        contentText.setText(text);
        return this;
    }

    /**
     * Has the same effect as calling dismiss().
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
