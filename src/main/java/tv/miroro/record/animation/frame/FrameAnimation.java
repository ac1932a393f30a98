/*
 * Plays a list of drawable resources frame by frame in an ImageView. Each run call draws one frame
 * and moves the index on. It then has FrameAnimationScheduler post it again after frameDelay, or
 * after loopDelay when a pass ends. Where the platform allows, frames are decoded into one reused
 * bitmap, and a listener hears start, each loop and finish.
 */
package tv.miroro.record.animation.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class FrameAnimation implements Runnable {
	protected int fps;
	protected int loopCount;
	protected long frameDelay;
	protected long loopDelay;
	protected int repeatCount;
	protected int[] frames;
	private int frameIndex = 0;
	/**
	 * Held softly, so the animation does not keep the view alive; once the reference is cleared,
	 * the next run finishes.
	 */
	private SoftReference<ImageView> viewRef;
	private BitmapFactory.Options decodeOptions;
	private Bitmap reusableBitmap = null;
	private boolean cancelled = false;
	private FrameAnimationListener listener;
	private boolean started = false;

	public FrameAnimation(ImageView imageView, int[] frames, int fps, int repeatCount,
			long loopDelay) {
		viewRef = new SoftReference<>(imageView);

		this.frames = frames;
		if (fps > 0) {
			this.fps = fps;
			// Integer division: 25 fps gives 40 ms and 30 fps gives 33 ms. With fps of 0 or less,
			// both fields stay 0.
			this.frameDelay = 1000 / fps;
		}
		this.repeatCount = repeatCount;
		this.loopCount = 0;
		this.loopDelay = loopDelay;

		// Decoding into an existing bitmap through inBitmap needs API 11. The first frame is
		// loaded only to size the shared buffer, and the view stays hidden until run shows it.
		if (Build.VERSION.SDK_INT >= 11
				&& frames != null && frames.length > 0 && imageView != null) {
			imageView.setImageResource(frames[0]);
			imageView.setVisibility(View.INVISIBLE);
			BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
			reusableBitmap = Bitmap.createBitmap(bd.getBitmap().getWidth(), bd.getBitmap().getHeight(),
					bd.getBitmap().getConfig());

			// Decode every frame into the same bitmap buffer
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inBitmap = reusableBitmap;
			decodeOptions.inMutable = true;
			decodeOptions.inSampleSize = 1;
		}
	}

	public FrameAnimation(ImageView imageView, int[] frames, int repeatCount,
			long loopDelay) {
		this(imageView, frames, 25, repeatCount, loopDelay);
	}

	public FrameAnimation(ImageView imageView, int fps, int[] frames,
			int repeatCount) {
		this(imageView, frames, fps, repeatCount, 0);
	}

	public void setListener(FrameAnimationListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
		hideView();
	}

	@Override
	public void run() {
		if (!started) {
			started = true;
			if (listener != null) {
				listener.onStart(this);
			}
		}
		if (cancelled) {
			finish();
			return;
		}
		ImageView view = viewRef.get();
		if (view == null) {
			finish();
			return;
		}
		if (frames == null || frames.length <= 0 || frameIndex >= frames.length) {
			finish();
			return;
		}

		view.setVisibility(View.VISIBLE);
		int frameResId = frames[frameIndex];
		if (reusableBitmap != null && decodeOptions != null) {
			Bitmap temp = null;
			try {
				temp = BitmapFactory.decodeResource(view.getResources(), frameResId, decodeOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If decoding into the shared buffer fails, this frame is set the plain way and the
			// buffer is dropped, so every later frame takes the else branch.
			if (temp != null) {
				view.setImageBitmap(temp);
			} else {
				view.setImageResource(frameResId);
				reusableBitmap.recycle();
				reusableBitmap = null;
			}
		} else {
			view.setImageResource(frameResId);
		}
		frameIndex++;
		if (cancelled) {
			finish();
			return;
		}
		// A pass ends here. With repeatCount of 0 or less the animation plays once. With
		// repeatCount 2, loopCount is 0 and then 1 at the ends of the first two passes, so three
		// passes play before finishing.
		if (frameIndex >= frames.length
				&& (repeatCount <= 0 || loopCount >= repeatCount)) {
			finish();
			return;
		}

		if (frameIndex >= frames.length) {
			frameIndex = 0;
			loopCount++;

			FrameAnimationScheduler.getInstance().scheduleLoop(this);
			if (listener != null) {
				listener.onLoop(this);
			}
		} else {
			FrameAnimationScheduler.getInstance().scheduleFrame(this);
		}
	}

	private void finish() {
		if (listener != null) {
			listener.onFinish(this);
		}
	}

	public void hideView() {
		ImageView view = viewRef.get();
		if (view == null) {
			return;
		}
		view.setVisibility(View.GONE);
	}
}
