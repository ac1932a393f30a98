/*
 * Shows the result overlay of a head-to-head contest, either as two side panels or as one centred
 * panel. In each side panel the result icon pops in, shrinks and slides onto an anchor view; in
 * the centred panel the icon only pops. Callers set a ResultCallback and then call a show method.
 * Each show method resets state first, and if the view has no width yet it waits on a one-shot
 * global layout listener and runs itself again. Winners and ties also get a background
 * FrameAnimation posted to a shared scheduler, while losers get cloud images that slide in and
 * fade out. Every AnimatorSet and FrameAnimation started is stored so clearAnimation, hide and
 * detaching can cancel them together.
 */
package tv.miroro.record.live.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.animation.ViewAnimationHelper;
import com.jalvebex.miroro.lite.widget.animation.AnimationEndAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.miroro.record.animation.frame.FrameAnimation;
import tv.miroro.record.animation.frame.FrameAnimationListener;
import tv.miroro.record.animation.frame.FrameAnimationScheduler;

/**
 * All child views come from one inflated layout, and the side and middle containers are switched
 * between VISIBLE and GONE depending on which show method ran last.
 */
public class LivePKResultView extends LinearLayout {

    private FrameLayout leftContainer;
    private ImageView leftIcon;
    private View leftAnchor;
    private ImageView leftBackground;
    private LinearLayout leftCloudBg;

    private FrameLayout rightContainer;
    private ImageView rightIcon;
    private View rightAnchor;
    private ImageView rightBackground;
    private LinearLayout rightCloudBg;

    /**
     * Icon positions cached by resetViews. -1 marks a value not read yet, and any value of zero or
     * below is read again on the next reset.
     */
    private float leftIconX = -1;
    private float leftIconY = -1;
    private float rightIconX = -1;
    private float rightIconY = -1;

    /**
     * One-shot listener for the win/lose path. It unregisters itself before delegating to the
     * superclass, so each wait for layout leads to one deferred call. Removal is guarded by API 16
     * because removeOnGlobalLayoutListener was added in that level.
     */
    LayoutRunnableListener layoutListener = new LayoutRunnableListener() {
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= 16) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            super.onGlobalLayout();
        }
    };
    /**
     * Kept separate from layoutListener so a pending tie retry and a pending win/lose retry each
     * hold their own runnable.
     */
    LayoutRunnableListener tieLayoutListener = new LayoutRunnableListener() {
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= 16) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            super.onGlobalLayout();
        }
    };
    /**
     * Cleared in onDetachedFromWindow, so listeners that fire after detaching find it null.
     */
    private ResultCallback callback;
    /**
     * Every AnimatorSet started by this view, kept so clearAnimation can cancel them all at once.
     */
    private Set<AnimatorSet> animatorSets = new HashSet<>();
    /**
     * Every FrameAnimation posted to the scheduler, kept so clearAnimation can cancel them through
     * the same scheduler.
     */
    private Set<FrameAnimation> viewTimers = new HashSet<>();

    public LivePKResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LivePKResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private FrameLayout midContainer;
    private ImageView midIcon;
    private ImageView midBackground;
    private LinearLayout midCloudBg;

    @Override
    protected void onDetachedFromWindow() {
        // clearAnimation runs before callback is set to null, so cancelling a running result set
        // can still reach the listener that reports finish.
        clearAnimation();
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(resultLayoutListener);
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            getViewTreeObserver().removeOnGlobalLayoutListener(tieLayoutListener);
        }
        callback = null;
        super.onDetachedFromWindow();
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so every findViewById below searches the inflated
        // children.
        inflate(context, R.layout.live_view_online_live_pk_result, this);
        leftContainer = findViewById(R.id.fl_live_pk_result_left);
        rightContainer = findViewById(R.id.fl_live_pk_result_right);
        midContainer = findViewById(R.id.fl_live_pk_result_mid);

        leftIcon = findViewById(R.id.iv_pk_left_icon);
        leftAnchor = findViewById(R.id.iv_pk_left_anchor);
        rightIcon = findViewById(R.id.iv_pk_right_icon);
        rightAnchor = findViewById(R.id.iv_pk_right_anchor);
        leftBackground = findViewById(R.id.iv_pk_left_bg);
        rightBackground = findViewById(R.id.iv_pk_right_bg);
        leftCloudBg = findViewById(R.id.ll_pk_left_cloud_bg);
        rightCloudBg = findViewById(R.id.ll_pk_right_cloud_bg);

        midIcon = findViewById(R.id.iv_pk_mid_icon);
        midBackground = findViewById(R.id.iv_pk_mid_bg);
        midCloudBg = findViewById(R.id.ll_pk_mid_cloud_bg);
    }

    /**
     * Plays the two-sided result: the winner side gets the victory icon and the other side gets
     * the defeat icon. With animated false, the icons jump straight to their shrunk anchor
     * positions and the callback fires at once.
     */
    public void showWinLoseAnimated(final boolean leftWin, final boolean animated) {
        resetViews();
        setVisibility(View.VISIBLE);
        leftContainer.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
        midContainer.setVisibility(View.GONE);
        if (getWidth() <= 0) {
            // Not laid out yet: retry after the next layout pass
            layoutListener.setRunnable(new Runnable() {
                @Override
                public void run() {
                    showWinLoseAnimated(leftWin, animated);
                }
            });
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            return;
        }
        // Only the winner's set drives the callback. The loser's icon runs the same
        // animateIconMove sequence, which has the same 3200 ms length, so both end together.
        Animator winAnimator;
        if (leftWin) {
            winAnimator = animateWinner(leftIcon, leftBackground, leftCloudBg, leftAnchor, animated);
            animateLoser(rightIcon, rightBackground, rightCloudBg, rightAnchor, animated);
        } else {
            winAnimator = animateWinner(rightIcon, rightBackground, rightCloudBg, rightAnchor, animated);
            animateLoser(leftIcon, leftBackground, leftCloudBg, leftAnchor, animated);
        }
        // winAnimator is null only when animated is false, because animateIconMove returns a set
        // only in its animated branch.
        if (winAnimator != null) {
            // Both end and cancel report finish, so a reset, hide or detach during the animation
            // still tells the caller the result is over.
            winAnimator.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callback != null) {
                        callback.onResultFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (callback != null) {
                        callback.onResultFinished();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResultFinished();
            }
        }
    }

    /**
     * Two-sided tie: both sides show the tie icon with the same move sequence and background frame
     * animation.
     */
    public void showTieAnimated(final boolean animated) {
        resetViews();
        setVisibility(View.VISIBLE);
        leftContainer.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
        midContainer.setVisibility(View.GONE);
        if (getWidth() <= 0) {
            tieLayoutListener.setRunnable(new Runnable() {
                @Override
                public void run() {
                    showTieAnimated(animated);
                }
            });
            getViewTreeObserver().addOnGlobalLayoutListener(tieLayoutListener);
            return;
        }
        // Both sides start identical sequences at the same time, so the left animator alone is
        // listened on to signal finish.
        Animator leftAnimator = animateResult(leftIcon, R.drawable.live_view_pk_result_tie,
                leftBackground, leftCloudBg, leftAnchor, animated);
        animateResult(rightIcon, R.drawable.live_view_pk_result_tie,
                rightBackground, rightCloudBg, rightAnchor, animated);

        if (leftAnimator != null) {
            leftAnimator.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callback != null) {
                        callback.onResultFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (callback != null) {
                        callback.onResultFinished();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResultFinished();
            }
        }
    }

    /**
     * resetViews cancels everything first, so nothing running can make a panel visible again after
     * the containers are hidden.
     */
    public void hide() {
        resetViews();
        leftContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        midContainer.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    private Animator animateWinner(ImageView icon, ImageView background, LinearLayout cloudBg, View anchor, boolean animated) {
        return animateResult(icon, R.drawable.live_view_pk_result_victory, background, cloudBg, anchor, animated);
    }

    /**
     * Sets the result icon, hides the background and cloud, and starts the icon move. When
     * animated, it also schedules a background FrameAnimation with delay 840, whose onFinish calls
     * hideView on the task. Returns the move set, or null when not animated.
     */
    private Animator animateResult(ImageView icon,
                                   int resId,
                                   ImageView background,
                                   LinearLayout cloudBg,
                                   View anchor,
                                   boolean animated) {
        icon.setImageResource(resId);
        cloudBg.setVisibility(INVISIBLE);
        background.setVisibility(INVISIBLE);
        Animator moveAnimator = animateIconMove(icon, anchor, animated);
        if (animated) {
            int[] backgroundFrames = new int[]{};
            FrameAnimation task = new FrameAnimation(background, backgroundFrames, 1, 240L);
            task.setListener(new FrameAnimationListener() {
                @Override
                public void onStart(FrameAnimation task) {

                }

                @Override
                public void onFinish(FrameAnimation task) {
                    task.hideView();
                }

                @Override
                public void onLoop(FrameAnimation task) {

                }
            });
            // Recorded in viewTimers right after posting, so a reset before the delay passes can
            // still cancel it.
            FrameAnimationScheduler.getInstance().postDelayed(task, 840L);
            viewTimers.add(task);
        }
        return moveAnimator;
    }

    /**
     * Defeat variant of animateResult: instead of a background frame animation, it shows the cloud
     * layout and slides its images.
     */
    private Animator animateLoser(ImageView icon, ImageView background, LinearLayout cloudBg, View anchor, boolean animated) {
        icon.setImageResource(R.drawable.live_view_pk_result_defeat);
        cloudBg.setVisibility(INVISIBLE);
        background.setVisibility(INVISIBLE);
        Animator moveAnimator = animateIconMove(icon, anchor, animated);
        // Only the ImageView children of the cloud layout are animated. Each is made visible but
        // fully transparent, so the alpha step in slideIn fades it in from 0.
        if (animated) {
            cloudBg.setVisibility(VISIBLE);
            int childCount = cloudBg.getChildCount();
            List<View> childViews = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                View child = cloudBg.getChildAt(i);
                if (child instanceof ImageView) {
                    child.setVisibility(VISIBLE);
                    child.setAlpha(0f);
                    childViews.add(child);
                }
            }

            // The first cloud moves 0.7 of its width after 720 ms and the second moves 0.5 after
            // 800 ms, both to the right. The third moves 0.6 to the left after 760 ms. Indexes 0
            // to 2 need at least three ImageView children in the cloud layout.
            slideIn(childViews.get(0), 0.7f, 720);
            slideIn(childViews.get(1), 0.5f, 800);
            slideIn(childViews.get(2), 0.6f, 760, false);
        }

        return moveAnimator;
    }

    /**
     * Cancels everything running, hides the side backgrounds and clouds, and puts both side icons
     * back at scale 1 and at their cached positions. Positions are cached on the first call where
     * getX/getY is positive, so later calls restore the place the icon had before any move.
     */
    public void resetViews() {
        // Remember the icons' original positions once they are known
        if (leftIconX <= 0) {
            leftIconX = leftIcon.getX();
        }
        if (leftIconY <= 0) {
            leftIconY = leftIcon.getY();
        }

        if (rightIconX <= 0) {
            rightIconX = rightIcon.getX();
        }
        if (rightIconY <= 0) {
            rightIconY = rightIcon.getY();
        }

        // Cancelling before the assignments below keeps running animators from writing their own
        // scale and position over the reset values.
        clearAnimation();

        leftBackground.setVisibility(INVISIBLE);
        rightBackground.setVisibility(INVISIBLE);
        leftCloudBg.setVisibility(INVISIBLE);
        rightCloudBg.setVisibility(INVISIBLE);

        ViewAnimationHelper.setScaleX(leftIcon, 1f);
        ViewAnimationHelper.setScaleY(leftIcon, 1f);
        ViewAnimationHelper.setScaleX(rightIcon, 1f);
        ViewAnimationHelper.setScaleY(rightIcon, 1f);

        ViewAnimationHelper.setX(leftIcon, leftIconX);
        ViewAnimationHelper.setY(leftIcon, leftIconY);

        ViewAnimationHelper.setX(rightIcon, rightIconX);
        ViewAnimationHelper.setY(rightIcon, rightIconY);
    }

    /**
     * Extends View.clearAnimation so it also cancels scheduler tasks and AnimatorSets and empties
     * both collections. Cancelling a set runs its listeners, which may invoke the callback.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();

        for (FrameAnimation task : viewTimers) {
            FrameAnimationScheduler.getInstance().cancel(task);
        }
        viewTimers.clear();
        for (AnimatorSet animatorSet : animatorSets) {
            animatorSet.cancel();
        }
        animatorSets.clear();
    }

    private Animator animateIconMove(ImageView icon, View anchor, boolean animated) {
        // Translation that lands the icon, once scaled to 0.5 about its default centre pivot, with
        // its top-left corner on the anchor's top-left. Halving the scale pulls each edge in by a
        // quarter of the size. Example: with anchor x 300, icon x 100 and width 200, moveX is 300
        // - 100 - 50 = 150. The scaled left edge then sits at 100 + 50 + 150 = 300.
        float moveX = anchor.getX() - icon.getX() - icon.getMeasuredWidth() * 0.5f / 2f;
        float moveY = anchor.getY() - icon.getY() - icon.getMeasuredHeight() * 0.5f / 2f;

        // The timeline runs as follows: a 400 ms pop from 0.3 to 1.2 with fade-in, a 600 ms wobble
        // down to 1, a 1480 ms hold, a 400 ms shrink-and-move, and a 320 ms wobble around 0.5. It
        // ends at 3200 ms in total.
        if (animated) {
            ObjectAnimator zoomIn = ObjectAnimator.ofPropertyValuesHolder(icon,
                    PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1.2f),
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
            );
            zoomIn.setInterpolator(new LinearInterpolator());
            zoomIn.setDuration(400);

            ObjectAnimator zoomOut = ObjectAnimator.ofPropertyValuesHolder(icon,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f, 1.1f, 1f, 1.02f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f, 1.1f, 1f, 1.02f, 1f)
            );
            zoomOut.setInterpolator(new LinearInterpolator());
            zoomOut.setDuration(600);

            ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(icon,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f),
                    PropertyValuesHolder.ofFloat("translationX", 0f, moveX),
                    PropertyValuesHolder.ofFloat("translationY", 0f, moveY)
            );
            moveAnimator.setInterpolator(new LinearInterpolator());
            moveAnimator.setDuration(400);
            moveAnimator.setStartDelay(1480);

            ObjectAnimator yoyo = ObjectAnimator.ofPropertyValuesHolder(icon,
                    PropertyValuesHolder.ofFloat("scaleX", 0.5f, 0.55f, 0.5f, 0.52f, 0.5f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.5f, 0.55f, 0.5f, 0.52f, 0.5f)
            );
            yoyo.setInterpolator(new LinearInterpolator());
            yoyo.setDuration(320);

            AnimatorSet set = new AnimatorSet();
            // Played in sequence, so the start delay of moveAnimator is the hold between the
            // wobble and the move.
            set.playSequentially(zoomIn, zoomOut, moveAnimator, yoyo);
            set.start();
            animatorSets.add(set);
            return set;
        } else {
            ViewAnimationHelper.setScaleX(icon, 0.5f);
            ViewAnimationHelper.setScaleY(icon, 0.5f);
            ViewAnimationHelper.setTranslationX(icon, moveX);
            ViewAnimationHelper.setTranslationY(icon, moveY);
        }
        return null;
    }

    /**
     * Defaults to sliding toward the right.
     */
    private AnimatorSet slideIn(View view, float scale, long startDelay) {
        return slideIn(view, scale, startDelay, true);
    }

    /**
     * Slides a view out by a fraction of its measured width while fading it in, then slides it
     * back and fades it out. For width 100 and scale 0.7, it reaches 70 over 600 ms after the
     * start delay. After another 240 ms delay it returns to 0 over 600 ms, then fades over 80 ms,
     * so with delay 720 it ends at 2240 ms.
     */
    private AnimatorSet slideIn(View view, float scale, long startDelay, boolean fromRight) {
        float distance = view.getMeasuredWidth() * scale;

        ObjectAnimator slideIn1 = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", 0f, fromRight ? distance : -distance),
                PropertyValuesHolder.ofFloat("alpha", 1f));
        slideIn1.setStartDelay(startDelay);
        slideIn1.setInterpolator(new LinearInterpolator());
        slideIn1.setDuration(600);
        ObjectAnimator slideIn2 = ObjectAnimator.ofFloat(view, "translationX", fromRight ? distance : -distance, 0f);
        slideIn2.setStartDelay(240);
        slideIn2.setInterpolator(new LinearInterpolator());
        slideIn2.setDuration(600);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(80);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(slideIn1, slideIn2, alpha);
        set.start();

        animatorSets.add(set);
        return set;
    }

    /**
     * Only one callback is held, and a new one replaces the old.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Centred variants, which use the middle container instead of the two side panels.
     */
    public void showMidTie() {
        showMidResult(TIE_RESULT);
    }

    public void showWinOrLose(boolean win) {
        showMidResult(win ? WIN_RESULT : LOSE_RESULT);
    }

    /**
     * Hides both side containers and shows the middle one. Like the side paths, it retries through
     * its own layout listener when the view has no width yet.
     */
    private void showMidResult(final int result) {
        resetMid();
        setVisibility(View.VISIBLE);
        leftContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        midContainer.setVisibility(View.VISIBLE);
        if (getWidth() <= 0) {
            resultLayoutListener.setRunnable(new Runnable() {
                @Override
                public void run() {
                    showMidResult(result);
                }
            });
            getViewTreeObserver().addOnGlobalLayoutListener(resultLayoutListener);
            return;
        }
        showOutcome(result, midIcon, midBackground, midCloudBg);
    }

    /**
     * Resets only scale and visibility, because the middle icon is scaled and faded but never
     * moved.
     */
    private void resetMid() {
        clearAnimation();
        midBackground.setVisibility(INVISIBLE);
        midCloudBg.setVisibility(INVISIBLE);

        ViewAnimationHelper.setScaleX(midIcon, 1f);
        ViewAnimationHelper.setScaleY(midIcon, 1f);
    }

    /**
     * Win and tie share the frame-animation path, whose onFinish hides this whole view and reports
     * finish. Any other result plays the defeat cloud slide and finishes on the second cloud's
     * set.
     */
    private void showOutcome(int result, final ImageView icon, ImageView background, LinearLayout cloudBg) {
        if (result == WIN_RESULT || result == TIE_RESULT) {
            if (result == WIN_RESULT) {
                icon.setImageResource(R.drawable.live_view_pk_result_victory);
            } else {
                icon.setImageResource(R.drawable.live_view_pk_result_tie);
            }
            cloudBg.setVisibility(INVISIBLE);
            background.setVisibility(INVISIBLE);
            animateBounce(icon);
            int[] backgroundFrames = new int[]{};
            FrameAnimation task = new FrameAnimation(background, backgroundFrames, 1, 240L);
            task.setListener(new FrameAnimationListener() {
                @Override
                public void onStart(FrameAnimation task) {

                }

                @Override
                public void onFinish(FrameAnimation task) {
                    task.hideView();
                    setVisibility(GONE);
                    if (callback != null) {
                        callback.onResultFinished();
                    }
                }

                @Override
                public void onLoop(FrameAnimation task) {

                }
            });
            // The bounce has already started, so the background frames begin partway through the
            // icon animation.
            FrameAnimationScheduler.getInstance().postDelayed(task, 840L);
            viewTimers.add(task);
        } else {
            icon.setImageResource(R.drawable.live_view_pk_result_defeat);
            cloudBg.setVisibility(INVISIBLE);
            background.setVisibility(INVISIBLE);
            animateBounce(icon);
            cloudBg.setVisibility(VISIBLE);
            int childCount = cloudBg.getChildCount();
            List<View> childViews = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                View child = cloudBg.getChildAt(i);
                if (child instanceof ImageView) {
                    child.setVisibility(VISIBLE);
                    child.setAlpha(0f);
                    childViews.add(child);
                }
            }

            // The second cloud is listened on because its timeline ends last: 800 + 600 + 240 +
            // 600 + 80 = 2320 ms, against 2240 for the first cloud and 2280 for the third.
            slideIn(childViews.get(0), 0.7f, 720);
            AnimatorSet set = slideIn(childViews.get(1), 0.5f, 800);
            slideIn(childViews.get(2), 0.6f, 760, false);
            if (set != null) {
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The whole view is hidden before reporting, both on end and on cancel, so
                        // the caller never sees a stale defeat panel.
                        setVisibility(GONE);
                        if (callback != null) {
                            callback.onResultFinished();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        setVisibility(GONE);
                        if (callback != null) {
                            callback.onResultFinished();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                if (callback != null) {
                    callback.onResultFinished();
                }
            }
        }
    }

    /**
     * The first two steps of the side icon sequence without the move: a 400 ms pop-in and a 600 ms
     * wobble ending at scale 1, 1000 ms in total.
     */
    private Animator animateBounce(ImageView icon) {
        ObjectAnimator zoomIn = ObjectAnimator.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1.2f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        );
        zoomIn.setInterpolator(new LinearInterpolator());
        zoomIn.setDuration(400);

        ObjectAnimator zoomOut = ObjectAnimator.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f, 1.1f, 1f, 1.02f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f, 1.1f, 1f, 1.02f, 1f)
        );
        zoomOut.setInterpolator(new LinearInterpolator());
        zoomOut.setDuration(600);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(zoomIn, zoomOut);
        set.start();
        animatorSets.add(set);
        return set;
    }

    /**
     * Invoked when a shown result has finished or its driving animator was cancelled. The
     * non-animated side paths invoke it immediately.
     */
    public interface ResultCallback {
        void onResultFinished();
    }

    /**
     * Result codes for showMidResult. Any value other than WIN_RESULT or TIE_RESULT takes the
     * defeat path.
     */
    final int WIN_RESULT = 1;
    final int LOSE_RESULT = -1;
    final int TIE_RESULT = 0;
    /**
     * Layout listener for the centred path. Like the other two, it removes itself once it runs and
     * is also removed in onDetachedFromWindow.
     */
    LayoutRunnableListener resultLayoutListener = new LayoutRunnableListener() {
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= 16) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            super.onGlobalLayout();
        }
    };

}
