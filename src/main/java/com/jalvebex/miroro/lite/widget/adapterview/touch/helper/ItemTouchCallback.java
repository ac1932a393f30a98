package com.jalvebex.miroro.lite.widget.adapterview.touch.helper;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag and swipe callback for SwipeTouchHelper, with the directions fixed at construction.
 */
public abstract class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    public ItemTouchCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }
}
