package com.jalvebex.miroro.lite.widget.animation;

import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * An Animation.AnimationListener with empty callbacks that can hold its view weakly.
 */
public class WeakAnimationListener<T> implements Animation.AnimationListener {
    protected WeakReference<T> viewRef;

    public WeakAnimationListener() {
        this(null);
    }

    public WeakAnimationListener(T target) {
        viewRef = new WeakReference<>(target);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
