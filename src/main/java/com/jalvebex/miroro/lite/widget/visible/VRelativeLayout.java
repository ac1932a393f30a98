/*
 * Passes visibility changes to one listener, filtering out the calls RelativeLayout receives when
 * an ancestor's visibility changes.
 */
package com.jalvebex.miroro.lite.widget.visible;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports changes of its own visibility (not of its parents') to a
 * listener.
 */
public class VRelativeLayout extends RelativeLayout {
    private VisibilityListener listener;

    public VRelativeLayout(Context context) {
        super(context);
    }

    public VRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A single listener: a new one replaces the old one, and null stops the reports.
     */
    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged is also dispatched for ancestor changes, with changedView set to
        // that ancestor. The identity check reports only changes made to this layout itself, so
        // hiding a parent is not reported.
        if (changedView == this && listener != null) {
            listener.onVisibilityChanged(this, visibility);
        }
    }
}
