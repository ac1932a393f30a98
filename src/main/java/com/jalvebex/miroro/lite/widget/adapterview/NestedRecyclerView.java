/*
 * RecyclerView that keeps an enclosing scrolling parent from taking over its touch gestures while
 * a finger is down.
 */
package com.jalvebex.miroro.lite.widget.adapterview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestedRecyclerView extends RecyclerView {

    public NestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The list handles the event first; then ACTION_DOWN asks the parent chain not to
        // intercept, and ACTION_UP lifts that request.
        super.dispatchTouchEvent(e);
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning true whatever super returned keeps this view the target for the rest of the
        // gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }
}
