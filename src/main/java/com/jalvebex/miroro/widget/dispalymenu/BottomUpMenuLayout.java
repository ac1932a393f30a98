/*
 * Lays out a menu whose items gather at the bottom of the parent, and builds its expand
 * animations, using the fields that MenuLayout.setup fills. The measure methods sum child heights.
 * layoutContent spreads every visible non-anchor child down from the top padding and collapses the
 * anchor. layoutItems piles the anchor, the secondary view and the regular items up from the
 * bottom padding. buildAnimations gives each regular item a positive translationY offset for the
 * spring animators.
 */
package com.jalvebex.miroro.widget.dispalymenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;

public class BottomUpMenuLayout extends MenuLayout {
    @Override
    public int measureContentHeight(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds itemSpacing after each visible child except the one at the last index; e.g. three
        // visible children of height 40 with spacing 8 give 40+8+40+8+40 = 136.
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
        // Adds the gap and the anchor's measured height to the passed height; e.g. 136 with
        // centerSpacing 16 and a 56-high anchor gives 208.
        return heightMeasureSpec + centerSpacing + anchorView.getMeasuredHeight();
    }

    @Override
    public int resolveWidth(int widthMeasureSpec, int heightMeasureSpec) {
        // Both resolve methods return the passed value unchanged.
        return widthMeasureSpec;
    }

    @Override
    public int resolveHeight(int widthMeasureSpec, int heightMeasureSpec) {
        return heightMeasureSpec;
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // Centres each child in the width r - l, in the parent's own coordinates; resetting
        // translationX undoes the sideways shift that layoutItems sets.
        int centerX = (r - l) / 2;
        int top = parent.getPaddingTop();
        int childLeft;
        // Walking from the last child to the first puts the last child at the top.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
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
        // The anchor gets a zero-size frame, so it occupies no area while the content is shown.
        anchorView.layout(0, 0, 0, 0);
    }

    @Override
    public void layoutItems(int itemWidth, int centerWidth, boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        boolean isFirstVisibleView = false;
        // top holds the parent height (b - t), so item bottoms sit paddingBottom above the
        // parent's lower edge.
        int top = b - t;
        int bottom = top - parent.getPaddingBottom();
        int childLeft;
        int childRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if (child == anchorView || child == secondaryView) {
                childLeft = centerX - child.getMeasuredWidth() / 2;
                childRight = childLeft + child.getMeasuredWidth();
                child.layout(childLeft, bottom - child.getMeasuredHeight(), childRight, bottom);
                // Each anchor or secondary view moves the next one up by centerSpacing +
                // itemWidth.
                bottom -= centerSpacing + itemWidth;
                continue;
            }
            child.setAlpha(1.0f);
            child.setTranslationY(0);
            // Regular items are stacked at the bottom padding; all but the first are shifted sideways
            if (isFirstVisibleView) {
                childLeft = centerX - child.getMeasuredWidth() / 2;
                childRight = childLeft + child.getMeasuredWidth();
                int itemBottom = top - parent.getPaddingBottom();
                child.layout(childLeft, itemBottom - child.getMeasuredHeight(), childRight, itemBottom);
                child.setTranslationX(centerWidth);
            } else {
                childLeft = centerX - child.getMeasuredWidth() / 2;
                childRight = childLeft + child.getMeasuredWidth();
                int itemBottom = top - parent.getPaddingBottom();
                child.layout(childLeft, itemBottom - child.getMeasuredHeight(), childRight, itemBottom);
                isFirstVisibleView = true;
            }
        }
    }

    @Override
    public void buildAnimations(ArrayList<Animator> springAnimations, ArrayList<Animator> springReverseAnimations, AnimatorSet expandAnimatorSet, int width, int height) {
        // Offsets grow downward: a visible secondary view and each regular item add their height
        // plus itemSpacing, so with spacing 8 and 40-high items the offsets run 0, 48, 96.
        int childTopDestination = 0;
        boolean isFirstVisibleView = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == secondaryView && secondaryView.getVisibility() != View.GONE) {
                childTopDestination += secondaryView.getMeasuredHeight() + itemSpacing;
            } else if (child == anchorView) {
                // The anchor slides up from height + centerSpacing + width/2 and fades in, 870 ms
                // into the expand set and lasting 330 ms, whatever its visibility.
                ObjectAnimator anchorTranslationY = ObjectAnimator.ofFloat(child, "translationY", anchorView.getMeasuredHeight() + centerSpacing + width / 2, 0);
                anchorTranslationY.setStartDelay(870);
                anchorTranslationY.setDuration(330);
                ObjectAnimator anchorAlpha = ObjectAnimator.ofFloat(child, "alpha", 0, 1);
                anchorAlpha.setStartDelay(870);
                anchorAlpha.setDuration(330);
                expandAnimatorSet.playTogether(anchorTranslationY, anchorAlpha);
            } else if (child.getVisibility() != View.GONE) {
                springAnimations.add(ObjectAnimator.ofFloat(child, "translationY", childTopDestination, 0));
                // Only items after the first regular one fade; the first stays opaque while it
                // moves.
                if (isFirstVisibleView) {
                    springAnimations.add(ObjectAnimator.ofFloat(child, "alpha", 0, 1));
                }
                springReverseAnimations.add(ObjectAnimator.ofFloat(child, "translationY", 0, childTopDestination));
                if (isFirstVisibleView) {
                    springReverseAnimations.add(ObjectAnimator.ofFloat(child, "alpha", 1, 0));
                }
                childTopDestination += child.getMeasuredHeight() + itemSpacing;
                isFirstVisibleView = true;
            }
        }
    }

}
