/*
 * A ValueAnimator running 0 to 1 feeds progress, each update invalidates, and dispatchDraw paints
 * a gradient band over the already drawn children at a place set by progress. Duration, repeat
 * count and listener are read only when startShimmerAnimation builds the animator, so set them
 * before it. Detaching cancels and drops the animator, and nothing here restarts it.
 */
package com.jalvebex.miroro.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Sweeps a light band across its children from left to right.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private int duration = 1000;
    private int repeatCount = ValueAnimator.INFINITE;
    private Animator.AnimatorListener animatorListener;
    private ValueAnimator animator;
    private float progress = -1f;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups start with the will-not-draw flag set; this clears it.
        setWillNotDraw(false);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }

    public void startShimmerAnimation() {
        // Cancelled first so only one animator writes progress.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is painted unless an animation runs and the view has been laid out.
        if (animator == null || !animator.isRunning() || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        // Example: width 300 gives a 100 px band; progress 0 puts it at -100..0, just off the
        // left, 0.5 at 100..200, and 1 at 300..400, just off the right.
        float left = -band + (getWidth() + band) * progress;
        // A new gradient each frame because its ends move with the band; its middle is lighter and
        // its edges clear.
        paint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{Color.TRANSPARENT, 0x80FFFFFF, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, getHeight(), paint);
    }
}
