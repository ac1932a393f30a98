/*
 * Shows a full-screen, semi-transparent overlay with one of two swipe guides: vertical
 * (orientation 2) or horizontal (orientation 1). Image start and end alphas are read from layout
 * tags once, at construction, and stored in two maps. showGuide places a hand image relative to
 * the first fully opaque guide image and fades the overlay in. It then starts a repeating animator
 * that slides the hand and the guide images and blends their alphas. A fling in the guided
 * direction records that guide as shown, both in a static bit field and in key-value preferences.
 * It then hides the overlay and calls the click listener.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.animation.ViewAnimationHelper;
import com.jalvebex.miroro.lite.utils.device.DeviceStatReporter;
import com.jalvebex.miroro.lite.widget.animation.NoOpAnimatorUpdateListener;
import com.jalvebex.miroro.lite.widget.animation.WeakAnimationListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 主页引导，引导图片的起止透明度由布局中的 tag 配置（"起始,结束"）
 *
 */
public class MainGuideView extends FrameLayout implements View.OnTouchListener {
	private LinearLayout verticalGuideLayout, horizontalGuideLayout;
	private LinearLayout verticalAnimContainer, horizontalAnimContainer;
	private ImageView handView;
	// 2: vertical guide, 1: horizontal guide
	private int orientation = 2;
	private OnClickListener clickListener;
	private int touchSlop;
	private GestureDetector gestureDetector;
	/**
	 * Keys are guide image views. Only applyGuideState(true), run once during construction, fills
	 * these maps; later resets only reapply the start alphas.
	 */
	private Map<View, Float> startAlphas = new HashMap<>(), endAlphas = new HashMap<>();
	/**
	 * animTranslate is the slide distance of one animation cycle and also the divisor that turns
	 * the animated value into a 0..1 fraction.
	 */
	private final int animTranslate, handSize;
	/**
	 * The hand animator's update listener reads this flag and cancels itself once the view has
	 * left the window.
	 */
	private boolean attached = false;
	/**
	 * Holds every started hand animator so that clearAnimation can cancel them; applyGuideState
	 * and detaching both call clearAnimation.
	 */
	private Set<Animator> runningAnimators = new HashSet<>();
	/**
	 * Remembered so the global layout listener can unregister itself from the same view's tree
	 * observer.
	 */
	private View currentTarget = null;
	/**
	 * Bit 1 marks the vertical guide and bit 2 the horizontal guide as shown. The field is static,
	 * so the marks are shared by every instance in the process and save preference reads.
	 */
	private static int sGuideShownFlags;

	public MainGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		animTranslate = getResources().getDimensionPixelSize(R.dimen.main_content_guide_anim_translate);
		handSize = getResources().getDimensionPixelSize(R.dimen.main_content_guide_hand_size);
		initViews();
	}

	public MainGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		animTranslate = getResources().getDimensionPixelSize(R.dimen.main_content_guide_anim_translate);
		handSize = getResources().getDimensionPixelSize(R.dimen.main_content_guide_hand_size);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.main_content_view_guide, this, true);
		setBackgroundColor(Color.parseColor("#80000000"));
		verticalGuideLayout = findViewById(R.id.rl_guide_vertical);
		// If the first child is a ScrollView, its touches are routed to the same gesture detector,
		// so a fling over the scrolling content still reaches onFling.
		View tmpView = verticalGuideLayout.getChildAt(0);
		if (tmpView instanceof ScrollView) {
			tmpView.setOnTouchListener(this);
		}
		verticalAnimContainer = findViewById(R.id.ll_vertical_anim_container);

		horizontalGuideLayout = findViewById(R.id.rl_guide_horizontal);
		tmpView = horizontalGuideLayout.getChildAt(0);
		if (tmpView instanceof HorizontalScrollView) {
			tmpView.setOnTouchListener(this);
		}
		horizontalAnimContainer = findViewById(R.id.ll_horizontal_anim_container);

		handView = findViewById(R.id.iv_hand);

		// Must run after every view above has been looked up, since it touches all of them;
		// passing true is what fills the alpha maps.
		applyGuideState(true);

		ViewConfiguration vc = ViewConfiguration.get(getContext());
		// The paging touch slop is the minimum fling distance, in pixels, that counts as a
		// completed swipe.
		touchSlop = vc.getScaledPagingTouchSlop();
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Offsets are start minus end, so positive values mean the finger moved up or
				// left; a fling from y 800 to y 500 gives offsetY 300.
				float offsetX = e1.getX() - e2.getX();
				float offsetY = e1.getY() - e2.getY();
				if (orientation == 2) {//消费掉所有Fling事件，避免引导时出现滑动
					if (Math.abs(offsetY) > touchSlop && Math.abs(offsetX) < Math.abs(offsetY)
							&& offsetY > 0) {
						// Vertical completion persists the flag, slides the overlay up, and
						// notifies the listener at once, while the slide is still running.
						markVerticalShown();
						slideOut();
						if (clickListener != null) {
							clickListener.onClick(MainGuideView.this);
						}
						return true;
					}
				} else if (orientation == 1) {
					if (Math.abs(offsetX) > touchSlop && Math.abs(offsetX) > Math.abs(offsetY)
							&& offsetX > 0) {
						// Horizontal completion hides the overlay immediately without animation,
						// resets it, notifies the listener and reports device stats.
						markHorizontalShown();
						setVisibility(GONE);
						resetState();
						if (clickListener != null) {
							clickListener.onClick(MainGuideView.this);
						}
						DeviceStatReporter.report();
						return true;
					}
				}
				// Flings that do not match the guided direction are still consumed.
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches on the overlay go to the detector, and because onDown returns true the
		// overlay keeps them from the views beneath.
		return gestureDetector.onTouchEvent(event);
	}

	private void slideOut() {
		// Moves from 0 to -1 of the view's own height, so the overlay slides up out of sight over
		// 300 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new WeakAnimationListener<MainGuideView>(MainGuideView.this) {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				// The listener holds the view weakly, so the view may already be gone when the
				// animation ends.
				MainGuideView v = viewRef.get();
				if (v != null) {
					v.setVisibility(GONE);
					// Resetting after hiding means the next showGuide starts from untranslated
					// views and start alphas.
					v.resetState();
				}
			}
		});
		startAnimation(translateAnimation);
	}

	private void resetState() {
		applyGuideState(false);
	}

	/**
	 * An orientation other than 1 or 2 leaves both guide layouts' visibility unchanged. Each
	 * tagged image needs a tag of two comma-separated floats; "0.3,1" gives start 0.3 and end 1,
	 * and a malformed tag makes parsing throw.
	 */
	private void applyGuideState(boolean readPercentAlpha) {
		if (orientation == 2) {
			horizontalGuideLayout.setVisibility(GONE);
			verticalGuideLayout.setVisibility(VISIBLE);
		} else if (orientation == 1) {
			horizontalGuideLayout.setVisibility(VISIBLE);
			verticalGuideLayout.setVisibility(GONE);
		}
		//Reset translate
		ViewAnimationHelper.setTranslationY(verticalAnimContainer, 0);
		ViewAnimationHelper.setTranslationY(handView, 0);
		ViewAnimationHelper.setTranslationX(horizontalAnimContainer, 0);
		ViewAnimationHelper.setTranslationX(handView, 0);
		int childCount = horizontalAnimContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = horizontalAnimContainer.getChildAt(i);
			if (childView instanceof ImageView) {
				ImageView tmpImg = (ImageView) childView;
				Object tmp = tmpImg.getTag();
				if (tmp != null) {
					String[] alphas = tmp.toString().split(",");
					float startAlpha = Float.parseFloat(alphas[0]);
					float endAlpha = Float.parseFloat(alphas[1]);
					if (readPercentAlpha) {
						startAlphas.put(tmpImg, startAlpha);
						endAlphas.put(tmpImg, endAlpha);
					}
					tmpImg.setAlpha(startAlpha);
				}
			}
		}
		childCount = verticalAnimContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = verticalAnimContainer.getChildAt(i);
			if (childView instanceof ImageView) {
				ImageView tmpImg = (ImageView) childView;
				Object tmp = tmpImg.getTag();
				if (tmp != null) {
					String[] alphas = tmp.toString().split(",");
					float startAlpha = Float.parseFloat(alphas[0]);
					float endAlpha = Float.parseFloat(alphas[1]);
					if (readPercentAlpha) {
						startAlphas.put(tmpImg, startAlpha);
						endAlphas.put(tmpImg, endAlpha);
					}
					tmpImg.setAlpha(startAlpha);
				}

			}
		}
		ViewAnimationHelper.setAlpha(handView, 1f);
		// The overridden clearAnimation also cancels the hand animators, so any reset stops the
		// hand loop.
		clearAnimation();
	}

	public void setGuideOrientation(int orientation) {
		this.orientation = orientation;
		resetState();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		for (Animator animator : runningAnimators) {
			animator.cancel();
		}
		runningAnimators.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		clearAnimation();
	}

	private void startHandAnimation() {
		// With the keyframes 0, t, t, the value climbs to animTranslate during the first half of
		// each second-long cycle and holds there for the second half.
		ValueAnimator animator = ValueAnimator.ofInt(0, animTranslate, animTranslate);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new NoOpAnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				super.onAnimationUpdate(animation);
				if (!attached) {
					animation.cancel();
					return;
				}
				int value = (int) animation.getAnimatedValue();
				float percent = value * 1.0f / animTranslate;
				// The hand stays fully opaque until halfway and then fades as 1 - percent: a value
				// of 0.75 of animTranslate gives alpha 0.25, and the end of the slide gives 0.
				float alpha = percent > 0.5f ? 1f - percent : 1f;
				ViewAnimationHelper.setAlpha(handView, alpha);
				if (orientation == 2) {
					// Negative translation moves the hand and the images up, which is the same
					// direction as the fling that completes this guide.
					ViewAnimationHelper.setTranslationY(handView, -value);
					ViewAnimationHelper.setTranslationY(verticalAnimContainer, -value);
					int childCount = verticalAnimContainer.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View childView = verticalAnimContainer.getChildAt(i);
						if (childView instanceof ImageView && childView.getTag() != null) {
							Float startAlpha = startAlphas.get(childView), endAlpha = endAlphas.get(childView);
							if (startAlpha != null && endAlpha != null) {
								float deltaAlpha = endAlpha - startAlpha;
								// Alpha moves linearly from start to end: start 0.3, end 1 and
								// percent 0.5 give 0.65.
								childView.setAlpha(startAlpha + deltaAlpha * percent);
							}
						}
					}
				} else {
					ViewAnimationHelper.setTranslationX(handView, -value);
					ViewAnimationHelper.setTranslationX(horizontalAnimContainer, -value);
					int childCount = horizontalAnimContainer.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View childView = horizontalAnimContainer.getChildAt(i);
						if (childView instanceof ImageView && childView.getTag() != null) {
							Float startAlpha = startAlphas.get(childView), endAlpha = endAlphas.get(childView);
							if (startAlpha != null && endAlpha != null) {
								float deltaAlpha = endAlpha - startAlpha;
								childView.setAlpha(startAlpha + deltaAlpha * percent);
							}
						}
					}
				}
			}
		});
		// The loop never ends on its own; it stops only through clearAnimation or the detach check
		// in the update listener.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1000);
		animator.start();
		runningAnimators.add(animator);
	}

	public void showGuide(int orientation) {
		this.setVisibility(VISIBLE);
		// Resetting first restores start alphas and translations before the target is chosen and
		// measured.
		setGuideOrientation(orientation);
		LinearLayout animContainer = verticalAnimContainer;
		int startLeftMargin = getResources().getDimensionPixelSize(R.dimen.main_content_guide_width),
				startTopMargin = getResources().getDimensionPixelSize(R.dimen.main_content_guide_height);
		if (this.orientation == 1) {
			animContainer = horizontalAnimContainer;
			// For the horizontal guide the two dimensions swap roles as the base left and top
			// margins.
			startLeftMargin = getResources().getDimensionPixelSize(R.dimen.main_content_guide_height);
			startTopMargin = getResources().getDimensionPixelSize(R.dimen.main_content_guide_width);
		}
		View target = null;
		int childCount = animContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = animContainer.getChildAt(i);
			if (childView instanceof ImageView) {
				Float startAlpha = startAlphas.get(childView);
				// The hand is anchored to the first image whose start alpha is at least 1, that
				// is, one that is fully visible from the start.
				if (childView.getTag() != null && startAlpha != null && startAlpha >= 1) {
					target = childView;
					break;
				}
			}
		}
		currentTarget = target;
		// With the target at screen (100, 400), base margins 60 and 80, and a hand size of 40, the
		// hand margins become 120 and 440.
		int endLeftMargin = startLeftMargin - handSize,
				endTopMargin = startTopMargin - handSize;
		if (target != null) {
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			// A zero location means the target is not on screen yet; the method returns without
			// fading in and reruns in full after the next layout.
			if (location[0] > 0 && location[1] > 0) {
				endLeftMargin = location[0] + endLeftMargin;
				endTopMargin = location[1] + endTopMargin;
				FrameLayout.LayoutParams layoutParams = (LayoutParams) handView.getLayoutParams();
				layoutParams.leftMargin = endLeftMargin;
				layoutParams.topMargin = endTopMargin;
				handView.setLayoutParams(layoutParams);
			} else {
				// not laid out yet: retry once layout has happened
				target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// On API 16 and up, the listener removes itself before rerunning, because
						// the removal method exists only from that level.
						if (currentTarget != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							currentTarget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						showCurrentGuide();
					}
				});
				return;
			}
		}

		// If no target was found, the hand keeps its current margins. The overlay fades in over
		// 500 ms, and the hand loop starts 500 ms after the fade ends.
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						startHandAnimation();
					}
				}, 500);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		startAnimation(alphaAnimation);
	}

	public void showCurrentGuide() {
		showGuide(orientation);
	}

	/**
	 * The listener runs after a completed swipe and receives this overlay as the clicked view.
	 */
	public void setMyClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches from the scroll children are handled like the overlay's own; returning true
		// consumes them.
		return gestureDetector.onTouchEvent(event);
	}

	public static boolean shouldShowVertical() {
		// True only when neither the in-process bit nor the persisted key marks the vertical guide
		// as shown.
		return (sGuideShownFlags & 1) <= 0 &&
				!KvPreferences.getDefault().getBoolean("DISK_CACHE_KEY_GUIDE_VERTICAL");
	}

	public static boolean shouldShowHorizontal() {
		return (sGuideShownFlags & 2) <= 0 &&
				!KvPreferences.getDefault().getBoolean("DISK_CACHE_KEY_GUIDE_HORIZONTAL");
	}

	public static void markVerticalShown() {
		// Writes only the first time, so repeated calls do not rewrite the preference.
		if (shouldShowVertical()) {
			sGuideShownFlags |= 1;
			KvPreferences.getDefault().put("DISK_CACHE_KEY_GUIDE_VERTICAL", true)
					.commit2();
		}
	}

	public static void markHorizontalShown() {
		if (shouldShowHorizontal()) {
			sGuideShownFlags |= 2;
			KvPreferences.getDefault().put("DISK_CACHE_KEY_GUIDE_HORIZONTAL", true)
					.commit2();
		}
	}
}
