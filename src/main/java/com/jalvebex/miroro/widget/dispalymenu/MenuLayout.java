/*
 * Shared base for the menu layout strategies: setup stores the parent, anchor, secondary view and
 * spacings, and the subclasses measure, lay out and animate the parent's children from them.
 */
package com.jalvebex.miroro.widget.dispalymenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class MenuLayout {
    protected ViewGroup parent;
    protected View anchorView;
    protected View secondaryView;
    protected int itemSpacing;
    protected int centerSpacing;

    /**
     * Must run before any other method, since the subclasses dereference parent and anchorView
     * without null checks; it is package-private, so only code in this package can call it.
     */
    void setup(ViewGroup parent, View anchorView, View secondaryView, int itemSpacing, int centerSpacing) {
        this.parent = parent;
        this.anchorView = anchorView;
        this.secondaryView = secondaryView;
        this.itemSpacing = itemSpacing;
        this.centerSpacing = centerSpacing;
    }

    public abstract int measureContentHeight(int widthMeasureSpec, int heightMeasureSpec);

    public abstract int measureExpandedHeight(int width, int heightMeasureSpec);

    public abstract int resolveWidth(int widthMeasureSpec, int heightMeasureSpec);

    public abstract int resolveHeight(int widthMeasureSpec, int heightMeasureSpec);

    public abstract void layoutContent(boolean changed, int l, int t, int r, int b);

    public abstract void layoutItems(int itemWidth, int centerWidth, boolean changed, int l, int t, int r, int b);

    public abstract void buildAnimations(ArrayList<Animator> springAnimations, ArrayList<Animator> springReverseAnimations, AnimatorSet expandAnimatorSet, int width, int height);
}
