package tv.miroro.zues.toolkit.listener;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; override what you need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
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
