/*
 * A FrameLayout holding one centred column of spinner, message and retry button; showView sets
 * which of them show and which message for a state number, or hides the whole view for content. It
 * starts in the loading state, and the retry button does nothing until setReloadListener gives it
 * a listener.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;

/**
 * The load state of a list page: 1 loading, 2 content (this view hides), 3 no network, 4 server
 * error, 5 load failed (these three with a retry button), 6 empty.
 */
public class EmptyLoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView messageView;
    private final Button reloadButton;

    public EmptyLoadingView(Context context) {
        this(context, null);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        reloadButton = new Button(context);
        reloadButton.setText(R.string.empty_loading_retry);
        layout.addView(progressBar);
        layout.addView(messageView);
        layout.addView(reloadButton);
        // WRAP_CONTENT with CENTER gravity keeps the column in the middle however large this view
        // is.
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showView(1);
    }

    public void setReloadListener(View.OnClickListener listener) {
        reloadButton.setOnClickListener(listener);
    }

    public void showView(int state) {
        if (state == 2) {
            setVisibility(GONE);
            // Returning here leaves the children as they were; the next visible state resets all
            // of them.
            return;
        }
        setVisibility(VISIBLE);
        progressBar.setVisibility(state == 1 ? VISIBLE : GONE);
        // Example: showView(5) hides the spinner, shows the retry button and the load-failed text;
        // showView(7) shows the same text with no button.
        reloadButton.setVisibility(state >= 3 && state <= 5 ? VISIBLE : GONE);
        switch (state) {
            case 1:
                messageView.setText(R.string.empty_loading_loading);
                break;
            case 3:
                messageView.setText(R.string.empty_loading_no_network);
                break;
            case 4:
                messageView.setText(R.string.empty_loading_server_error);
                break;
            case 6:
                messageView.setText(R.string.empty_loading_empty);
                break;
            // State 5 and any number not listed, 0 included, land here.
            default:
                messageView.setText(R.string.empty_loading_failed);
                break;
        }
    }
}
