package com.jalvebex.miroro.lite.widget.animation;

import android.animation.ValueAnimator;

/**
 * a simple implementation of ValueAnimator.AnimatorUpdateListener, do nothing
 */
public class NoOpAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Ignores every update frame; subclasses may override this to react to frames.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }
}
