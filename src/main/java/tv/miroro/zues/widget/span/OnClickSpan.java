/*
 * ClickableSpan that passes taps to an optional OnViewClickListener; with a null listener taps do
 * nothing.
 */
package tv.miroro.zues.widget.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import tv.miroro.zues.OnViewClickListener;

/**
 * Makes a stretch of text tappable without changing how it looks.
 */
public class OnClickSpan extends ClickableSpan {

    private final OnViewClickListener listener;

    public OnClickSpan(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    /**
     * Left empty so the text keeps its paint, without ClickableSpan's default link color and
     * underline.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
    }
}
