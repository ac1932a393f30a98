package com.jalvebex.miroro.lite.widget.animation;

import java.lang.ref.WeakReference;

import tv.miroro.zues.toolkit.listener.SimpleAnimationListener;

/**
 * An Animation.AnimationListener with empty callbacks that can hold its view weakly.
 */
public class WeakAnimationListener<T> extends SimpleAnimationListener {
    protected WeakReference<T> viewRef;

    public WeakAnimationListener() {
        this(null);
    }

    public WeakAnimationListener(T target) {
        viewRef = new WeakReference<>(target);
    }
}
