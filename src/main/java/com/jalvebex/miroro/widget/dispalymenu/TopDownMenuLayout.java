/*
 * Lays out a menu whose items gather at the top of the parent, mirroring the bottom-up strategy.
 * Measuring sums child heights. layoutContent spreads the non-anchor children down from the top
 * padding in child order. layoutItems stacks the anchor and the secondary view downward and piles
 * regular items at the top padding. buildAnimations gives each regular item a negative
 * translationY offset for the spring and reverse animators.
 */
package com.jalvebex.miroro.widget.dispalymenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;

public class TopDownMenuLayout extends MenuLayout {
    @Override
    public int measureContentHeight(int widthMeasureSpec, int heightMeasureSpec) {
        // Spacing is skipped only for the child at the last index; e.g. two visible 50-high
        // children with spacing 10 give 110.
        int totalHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                totalHeight += child.getMeasuredHeight();
                if (i != parent.getChildCount() - 1) {
                    totalHeight += itemSpacing;
                }
            }
        }
        return totalHeight;
    }

    @Override
    public int measureExpandedHeight(int heightMeasureSpec, int widthMeasureSpec) {
        return heightMeasureSpec + centerSpacing + anchorView.getMeasuredHeight();
    }

    @Override
    public int resolveWidth(int widthMeasureSpec, int heightMeasureSpec) {
        return widthMeasureSpec;
    }

    @Override
    public int resolveHeight(int widthMeasureSpec, int heightMeasureSpec) {
        return heightMeasureSpec;
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // Resetting translationX undoes the shift from layoutItems, and children are centred in
        // the width r - l.
        int centerX = (r - l) / 2;
        int top = parent.getPaddingTop();
        int childLeft;
        // Forward order puts the first child at the top.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if (child == anchorView) {
                continue;
            }
            child.setTranslationX(0);
            childLeft = centerX - child.getMeasuredWidth() / 2;
            child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + itemSpacing;
        }
        // A zero-size frame keeps the anchor from taking any area in this state.
        anchorView.layout(0, 0, 0, 0);
    }

    @Override
    public void layoutItems(int itemWidth, int centerWidth, boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        boolean isFirstVisibleView = false;
        int childLeft;
        // The anchor and the secondary view advance this cursor by centerSpacing + itemWidth, so a
        // second special view lands that far below the first.
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if (child == anchorView || child == secondaryView) {
                childLeft = centerX - child.getMeasuredWidth() / 2;
                child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += centerSpacing + itemWidth;
                continue;
            }
            child.setAlpha(1.0f);
            child.setTranslationY(0);
            // Regular items are stacked at the top padding; all but the first are shifted sideways
            if (isFirstVisibleView) {
                childLeft = centerX - child.getMeasuredWidth() / 2;
                int itemTop = parent.getPaddingTop();
                child.layout(childLeft, itemTop, childLeft + child.getMeasuredWidth(), itemTop + child.getMeasuredHeight());
                child.setTranslationX(itemWidth);
            } else {
                childLeft = centerX - child.getMeasuredWidth() / 2;
                int itemTop = parent.getPaddingTop();
                child.layout(childLeft, itemTop, childLeft + child.getMeasuredWidth(), itemTop + child.getMeasuredHeight());
                isFirstVisibleView = true;
            }
        }
    }

    @Override
    public void buildAnimations(ArrayList<Animator> springAnimations, ArrayList<Animator> springReverseAnimations, AnimatorSet expandAnimatorSet, int width, int height) {
        // Offsets accumulate negatively: each visible secondary or regular item subtracts height +
        // itemSpacing, e.g. 0, -48, -96 for 40-high items with spacing 8.
        int childTopDestination = 0;
        boolean isFirstVisibleView = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == secondaryView && secondaryView.getVisibility() != View.GONE) {
                childTopDestination -= secondaryView.getMeasuredHeight() + itemSpacing;
            } else if (child == anchorView) {
                // The anchor drops in from -(height + centerSpacing + width/2) to 0 while fading
                // in, delayed 870 ms and lasting 330 ms.
                ObjectAnimator anchorTranslationY = ObjectAnimator.ofFloat(child, "translationY", -anchorView.getMeasuredHeight() - centerSpacing - width / 2, 0);
                anchorTranslationY.setStartDelay(870);
                anchorTranslationY.setDuration(330);
                ObjectAnimator anchorAlpha = ObjectAnimator.ofFloat(child, "alpha", 0, 1);
                anchorAlpha.setStartDelay(870);
                anchorAlpha.setDuration(330);
                expandAnimatorSet.playTogether(anchorTranslationY, anchorAlpha);
            } else if (child.getVisibility() != View.GONE) {
                springAnimations.add(ObjectAnimator.ofFloat(child, "translationY", childTopDestination, 0));
                // Only items after the first regular one fade in and out.
                if (isFirstVisibleView) {
                    springAnimations.add(ObjectAnimator.ofFloat(child, "alpha", 0, 1));
                }
                springReverseAnimations.add(ObjectAnimator.ofFloat(child, "translationY", 0, childTopDestination));
                if (isFirstVisibleView) {
                    springReverseAnimations.add(ObjectAnimator.ofFloat(child, "alpha", 1, 0));
                }
                childTopDestination -= child.getMeasuredHeight() + itemSpacing;
                isFirstVisibleView = true;
            }
        }
    }
}
