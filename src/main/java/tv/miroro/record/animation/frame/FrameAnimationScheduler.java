/*
 * Singleton that posts FrameAnimation runs to a Handler on the main looper, so every frame is
 * drawn on the UI thread, each after its task's own frameDelay or loopDelay.
 */
package tv.miroro.record.animation.frame;

import android.os.Handler;
import android.os.Looper;

public class FrameAnimationScheduler {
	private Handler handler;

	private static final FrameAnimationScheduler INSTANCE = new FrameAnimationScheduler();

	public static FrameAnimationScheduler getInstance() {
		return INSTANCE;
	}

	private FrameAnimationScheduler() {
		handler = new Handler(Looper.getMainLooper());
	}

	public void post(FrameAnimation task) {
		handler.post(task);
	}

	public void postDelayed(FrameAnimation task, long delay) {
		handler.postDelayed(task, delay);
	}

	public void scheduleFrame(FrameAnimation task) {
		handler.postDelayed(task, task.frameDelay);
	}

	public void scheduleLoop(FrameAnimation task) {
		handler.postDelayed(task, task.loopDelay);
	}

	/**
	 * Removing the pending posts means a queued run never happens, so no onFinish follows this
	 * cancel.
	 */
	public void cancel(FrameAnimation task) {
		if (task != null) {
			task.cancel();
			handler.removeCallbacks(task);
		}
	}
}
