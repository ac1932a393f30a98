/*
 * Turns item swipes into SwipeListener calls. While the item moves, drag offsets go to
 * onSwipingLeft or onSwipingRight; a finished swipe goes to onSwipedLeft or onSwipedRight;
 * clearView reports onSwipeCleared. Only left and right swipes are set up, drag-to-reorder is off,
 * and swipeEnabled can switch swiping off. With a null listener every event is dropped.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.jalvebex.miroro.lite.widget.adapterview.touch.helper.ItemTouchCallback;

public class SwipeCallback extends ItemTouchCallback
{

    private boolean swipeEnabled = true;
    private SwipeListener listener;
    private long animationDuration = 100L;

    private SwipeCallback(int dragDirs, int swipeDirs)
    {
        super(dragDirs, swipeDirs);
    }

    public SwipeCallback(SwipeListener listener)
    {
        // Passes no drag directions and both horizontal swipe directions to the base callback.
        this(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean swipeEnabled)
    {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Returning false means no move is ever applied, which matches the zero drag directions
        // set above.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return false;
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy)
    {
        // The same fixed 100 ms is used for every animation type and distance.
        return animationDuration;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue)
    {
        return super.getSwipeEscapeVelocity(defaultValue);
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue)
    {
        return super.getSwipeVelocityThreshold(defaultValue);
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return swipeEnabled;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        if(direction == ItemTouchHelper.LEFT)
        {
            if(listener != null)
            {
                listener.onSwipedLeft();
            }
        }
        else if(direction == ItemTouchHelper.RIGHT)
        {
            if(listener != null)
            {
                listener.onSwipedRight();
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        if(listener != null)
        {
            listener.onSwipeCleared();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        // The sign of dX picks the listener method and the offset is passed on unchanged, so
        // onSwipingLeft receives negative values. A dX of exactly 0 reports nothing, and the base
        // onChildDraw is not called.
        if(dX < 0) //向左滑
        {
            if(listener != null)
            {
                listener.onSwipingLeft(dX);
            }
        }
        else if(dX > 0)
        {
            if(listener != null)
            {
                listener.onSwipingRight(dX);
            }
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder)
    {
        // An item counts as swiped once it has moved 30% of its width, for example 324 px on a row
        // 1080 px wide.
        return 0.3f;
    }
}
