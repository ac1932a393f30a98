/*
 * Thin ItemTouchHelper subclass: the callback given at construction decides the drag and swipe
 * directions, and attachTo hooks it to a list.
 */
package com.jalvebex.miroro.lite.widget.adapterview.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.jalvebex.miroro.lite.widget.adapterview.touch.helper.ItemTouchCallback;

/**
 * Drives the swipes of a RecyclerView's rows through an ItemTouchCallback.
 */
public class SwipeTouchHelper extends ItemTouchHelper {

    public SwipeTouchHelper(ItemTouchCallback callback) {
        super(callback);
    }

    /**
     * As with ItemTouchHelper, attaching to another RecyclerView detaches from the previous one.
     */
    public void attachTo(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
