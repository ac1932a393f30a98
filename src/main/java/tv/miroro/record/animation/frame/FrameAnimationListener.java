/*
 * Callbacks that FrameAnimation.run fires on start, on each loop and on finish.
 */
package tv.miroro.record.animation.frame;

public interface FrameAnimationListener {
	void onStart(FrameAnimation runnable);

	void onLoop(FrameAnimation runnable);

	void onFinish(FrameAnimation runnable);
}
