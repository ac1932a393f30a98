/*
 * Draws a rounded, translucent text bubble that stays hidden until show fades it in. prepare
 * should come first so the fade starts from transparent.
 */
package com.jalvebex.miroro.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A hint bubble: setContent fills it, prepare and show bring it in, dismiss hides it.
 */
public class PaoGuideView extends RelativeLayout {
    private final TextView textView;

    public PaoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Padding and corner radius scale with density: at density 2 the text gets 20 px padding
        // and 16 px corners.
        float density = getResources().getDisplayMetrics().density;
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        int padding = (int) (10 * density);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        textView.setBackground(background);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public boolean hasContent() {
        // True once setContent has set non-empty text; the bubble starts empty.
        return !TextUtils.isEmpty(textView.getText());
    }

    public void setContent(Activity activity, int maxWidth, String text) {
        textView.setMaxWidth(maxWidth);
        textView.setText(text);
    }

    public void prepare() {
        // Cancels a running fade so its alpha does not override the reset.
        animate().cancel();
        setAlpha(0f);
    }

    public void show() {
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(300).start();
    }

    public void dismiss() {
        // Cancelling stops a fade-in from running on after the bubble is hidden.
        animate().cancel();
        setVisibility(GONE);
    }
}
