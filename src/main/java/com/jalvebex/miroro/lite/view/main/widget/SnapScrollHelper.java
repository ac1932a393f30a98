/*
 * Builds the snap animations for a PagerSnapHelper from the RecyclerView passed to the
 * constructor. That view's context and current layout manager are read when a scroller is created
 * and when its target is found.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 缩短滑动时长的 PagerSnapHelper
 */

public class SnapScrollHelper extends PagerSnapHelper
{
    private RecyclerView recyclerView;

    public SnapScrollHelper(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager)
    {

        // Without a ScrollVectorProvider the scroll direction cannot be computed, so no snap
        // scroller is produced.
        if(!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider))
        {
            return null;
        }
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(
                recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action)
            {
                // Reads the RecyclerView's current manager, not the argument, and skips the snap
                // when none is set.
                RecyclerView.LayoutManager layoutManager = 
                        SnapScrollHelper.this.recyclerView.getLayoutManager();
                if(layoutManager == null)
                {
                    return;
                }
                int[] snapDistances = calculateDistanceToFinalSnap(layoutManager, targetView);
                if(snapDistances != null)
                {
                    final int dx = snapDistances[0], dy = snapDistances[1];
                    // The longer axis sets the duration. Updating only when time is positive skips
                    // a zero-distance snap.
                    final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                    if(time > 0)
                    {
                        action.update(dx, dy, time, mDecelerateInterpolator);
                    }
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // Milliseconds per pixel: at 480 dpi this is about 0.156 ms, so 1000 px would take
                // about 157 ms before the cap below applies.
                return 75f / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx)
            {
                // Caps any scroll at 75 ms. Deceleration time is derived from this value, so it is
                // bounded too.
                return Math.min(75, super.calculateTimeForScrolling(dx));
            }
        };
        return linearSmoothScroller;
    }

}
