/*
 * Shows a text in a popup just above its anchor, then over 800 ms slides it up by its own height
 * while fading it, and dismisses the popup.
 */
package com.jalvebex.miroro.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short text that rises from its anchor and fades out, e.g. "+1" after a like.
 */
public class PlusOnePopup extends PopupWindow {
    private final TextView textView;

    public PlusOnePopup(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#FF537B"));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(16);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        // Not touchable, so the popup takes no touches while it floats.
        setTouchable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show(View anchor) {
        // Reset first so a popup shown again starts opaque and in place.
        textView.setAlpha(1f);
        textView.setTranslationY(0f);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the text over the anchor: an anchor 100 px wide and text 40 px wide give x 30.
        // Minus both heights moves it from below the anchor to just above it.
        showAsDropDown(anchor, (anchor.getWidth() - textView.getMeasuredWidth()) / 2,
                -anchor.getHeight() - textView.getMeasuredHeight());
        textView.animate().translationY(-textView.getMeasuredHeight()).alpha(0f).setDuration(800)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The popup may already be dismissed elsewhere by the time the fade ends.
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
    }
}
