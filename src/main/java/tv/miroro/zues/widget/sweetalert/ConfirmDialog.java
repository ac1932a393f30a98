package tv.miroro.zues.widget.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.miroro.zues.R;

/**
 * Confirmation with a message and a cancel and a confirm button. A button without a listener
 * dismisses the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface Listener {
        void onClick(ConfirmDialog dialog);
    }

    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;
    private Listener cancelListener;
    private Listener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zues_dialog_confirm);
        contentText = findViewById(R.id.zues_dialog_content);
        cancelButton = findViewById(R.id.zues_dialog_cancel);
        confirmButton = findViewById(R.id.zues_dialog_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public ConfirmDialog setCancelListener(Listener listener) {
        this.cancelListener = listener;
        return this;
    }

    public ConfirmDialog setConfirmListener(Listener listener) {
        this.confirmListener = listener;
        return this;
    }

    public ConfirmDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public ConfirmDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public ConfirmDialog setContent(String text) {
        contentText.setText(text);
        return this;
    }

    public void close() {
        dismiss();
    }
}
