/*
 * Labels are drawn in equal-height rows down the view, and a touch or drag maps the pointer's y to
 * a row, highlights it and reports its label; lifting or cancelling clears the highlight without a
 * report. selected is the highlighted row, -1 for none.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of index letters; touching or sliding over one reports it.
 */
public class SideIndexBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private OnSelectIndexItemListener listener;
    private int selected = -1;

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    /**
     * The given items come first, then the letters A to Z and "\uff03" (the key of the group that
     * holds everything else).
     */
    public void setIndexItems(ArrayList<String> indexItems) {
        items.clear();
        // indexItems must not be null; labels already in it stay alongside the letters, so a given
        // "A" appears twice.
        items.addAll(indexItems);
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            items.add(String.valueOf(letter));
        }
        items.add("\uff03");
        selected = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        // Rows split the height evenly: 27 labels in 540 px are 20 px each.
        float itemHeight = (float) getHeight() / items.size();
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(i == selected ? Color.parseColor("#FF537B") : Color.DKGRAY);
            // The baseline sits half a row plus half the text size below the row top, roughly
            // centring the glyphs.
            canvas.drawText(items.get(i), getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: y 45 of 540 with 27 labels gives 2.25, cut to row 2, label "C" when no
                // items were given.
                int index = (int) (event.getY() / getHeight() * items.size());
                // Clamped so a drag above or below the view still selects the first or last row.
                index = Math.max(0, Math.min(items.size() - 1, index));
                // Reported only on a change of row, so sliding within one row calls the listener
                // once.
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onSelectIndexItem(items.get(index));
                    }
                }
                // Claiming the down event makes the view receive the moves that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
