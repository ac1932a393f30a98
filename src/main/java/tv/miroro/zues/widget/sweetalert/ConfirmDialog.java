package tv.miroro.zues.widget.sweetalert;

import android.content.Context;

/**
 * Confirmation with a message and a cancel and a confirm button: the alert of SweetAlertDialog
 * under the names its callers use. A button without a listener dismisses the dialog.
 */
public class ConfirmDialog extends SweetAlertDialog {

    public interface Listener {
        void onClick(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setCancelListener(final Listener listener) {
        setCancelClickListener(new SweetAlertOnClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                listener.onClick(ConfirmDialog.this);
            }
        });
        return this;
    }

    public ConfirmDialog setConfirmListener(final Listener listener) {
        setConfirmClickListener(new SweetAlertOnClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                listener.onClick(ConfirmDialog.this);
            }
        });
        return this;
    }

    @Override
    public ConfirmDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public ConfirmDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    public ConfirmDialog setContent(String text) {
        setContentText(text);
        return this;
    }

    public void close() {
        dismissWithAnimation();
    }
}
