package com.jalvebex.miroro.lite.widget.animation;

import android.animation.AnimatorListenerAdapter;

import java.lang.ref.WeakReference;

/**
 * An AnimatorListenerAdapter that can hold its target weakly, so a running animator does not keep
 * the target alive.
 */
public class AnimationEndAdapter<T> extends AnimatorListenerAdapter {
    protected WeakReference<T> animatorRef;

    public AnimationEndAdapter() {
        this(null);
    }

    public AnimationEndAdapter(T target) {
        animatorRef = new WeakReference<>(target);
    }
}
