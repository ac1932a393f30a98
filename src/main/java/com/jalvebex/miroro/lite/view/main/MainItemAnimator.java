/*
 * Animates RecyclerView items by sliding them vertically by a fixed pixel offset. Added items and
 * the new view of a changed item start shifted up by itemOffset and animate back to zero. Removed
 * items slide up by the same offset. Each pre hook sets the start position that its matching
 * animate hook moves away from, and every clear hook resets translationY to 0 so an interrupted
 * animation leaves no view displaced. setMaxAnimatedPosition limits which added items get a
 * staggered start.
 */
package com.jalvebex.miroro.lite.view.main;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.DecelerateInterpolator;

import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import tv.miroro.zues.widget.adapterview.animator.BaseItemAnimator;

public class MainItemAnimator extends BaseItemAnimator {

    /**
     * Slide distance in pixels, converted from 60 dp once in the constructor.
     */
    private int itemOffset;
    /**
     * Added items at adapter positions up to this value get a staggered delay. With the default 0,
     * only position 0 qualifies.
     */
    private int maxAnimatedPosition = 0;

    public MainItemAnimator() {
        itemOffset = DensityUtils.dpToPx(60.0F);
    }

    @Override
    public void animateChangeOld(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation) {
        animation.translationY(0);
    }

    @Override
    public void clearChangeOld(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0);
    }

    @Override
    public void preAnimateAdd(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, -itemOffset);
    }

    @Override
    public void animateAdd(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation) {
        int position = holder.getAdapterPosition();
        // The delay grows by 15 ms per position, so position 4 starts 60 ms after position 0.
        // Items past the limit use default timing and interpolator.
        if (position <= maxAnimatedPosition) {
            animation.setStartDelay(position * 15);
            animation.setInterpolator(new DecelerateInterpolator());
        }
        animation.translationY(0);
    }

    @Override
    public void clearAdd(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0);
    }

    @Override
    public void animateRemove(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation) {
        animation.translationY(-itemOffset);
    }

    @Override
    public void clearRemove(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0);
    }

    @Override
    public void preAnimateChangeNew(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, -itemOffset);
    }

    @Override
    public void animateChangeNew(RecyclerView.ViewHolder holder,
                  final ViewPropertyAnimatorCompat animation) {
        animation.translationY(0);
    }

    @Override
    public void clearChangeNew(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0);
    }

    @Override
    public long getAddDuration() {
        return 250;
    }

    public void clearState() {
    }

    public void setMaxAnimatedPosition(int maxAnimatedPosition) {
        this.maxAnimatedPosition = maxAnimatedPosition;
    }
}
