/*
 * A blank View used to watch layout size: after View's own handling, onSizeChanged passes its four
 * values to one listener that can be set.
 */
package com.jalvebex.miroro.lite.widget.visible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view that reports its size changes, new size first as in View.onSizeChanged.
 */
public class SizeView extends View {
    private SizeChangeListener sizeChangeListener;

    public SizeView(Context context) {
        super(context);
    }

    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new listener replaces the old one, and null stops the reports.
     */
    public void setSizeChangeListener(SizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The current size is not replayed, so a listener set after the first layout hears only
        // later changes.
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Arguments are the new width and height, then the old ones; the old values are 0 on the first
     * layout.
     */
    public interface SizeChangeListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
