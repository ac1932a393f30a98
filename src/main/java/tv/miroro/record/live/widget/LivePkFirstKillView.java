/*
 * Plays a three-stage overlay animation: a notice image pops in and out, then a label with a
 * percentage fades in, then the label shrinks, flies to the on-screen spot of the left or right
 * anchor text and fades out. show() builds the three ObjectAnimators inside a posted Runnable and
 * chains them in one AnimatorSet. The set's end listener hides the view, restores transforms and
 * clears the running flag. While a run is in progress, the running flag makes show() ignore new
 * calls. hide() and clearAnimation() cancel the set and each stage animator, and resetViews() puts
 * alpha, translation and scale back to rest so the next show() starts from the same state.
 */
package tv.miroro.record.live.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.widget.animation.AnimationEndAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * livePk 一血助攻动画
 */

public class LivePkFirstKillView extends RelativeLayout {
    private TextView anchorLeftText;
    private TextView anchorRightText;
    private FrameLayout additionLayout;
    private ImageView noticeImage;
    private ImageView additionImage;
    private TextView additionText;
    private AnimatorSet animatorSet;
    private ObjectAnimator noticeAnimator;
    private ObjectAnimator layoutAnimator;
    private ObjectAnimator moveAnimator;
    /**
     * Holds the three stage animators of the current run so clearAnimation() can cancel each one
     * as well as the set; a new set is made on every show().
     */
    private Set<Animator> runningAnimators;
    /**
     * True from show() until the set ends or hide() is called; while true, show() returns at once.
     */
    private boolean running = false;
    public LivePkFirstKillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePkFirstKillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from the constructor, so the child fields are looked up before any show() or hide() can
     * use them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.live_pk_first_kill_anim, this);
        setClickable(false);
        noticeImage = (ImageView) findViewById(R.id.iv_notice);
        additionImage = (ImageView) findViewById(R.id.iv_addition);
        additionLayout = (FrameLayout) findViewById(R.id.fl_addition);
        additionText = (TextView) findViewById(R.id.tv_addition);
        anchorLeftText = (TextView) findViewById(R.id.anchor_left);
        anchorRightText = (TextView) findViewById(R.id.anchor_right);
    }

    /**
     * Cancelling a started animator also fires its end listeners, so the visibility swap and the
     * set's end handling may run here; resetViews() then restores transforms and the view is
     * hidden either way.
     */
    public void hide() {
        clearAnimation();
        resetViews();
        running = false;
        setVisibility(GONE);
    }

    public void show(final boolean isLeftAnchor, final float progress) {
        if (running)return;
        running = true;
        // Cancels anything left from an earlier run and restores transforms; then the notice image
        // is shown and the label kept invisible until its stage.
        clearAnimation();
        resetViews();
        setVisibility(VISIBLE);
        noticeImage.setVisibility(VISIBLE);
        additionLayout.setVisibility(INVISIBLE);
        // The percentage is progress times 100, truncated toward zero: progress 0.257 gives 25%,
        // appended to the localized prefix.
        String additionStr = getContext().getResources().getString(R.string.live_pk_txt_first_blood_addition) + ((int) (100 * progress)) + "%";
        additionText.setText(additionStr);
        animatorSet = new AnimatorSet();
        runningAnimators = new HashSet<>();
        // Building the animators is deferred with post(), so it runs on a later message-loop turn
        // than these visibility changes, and the screen locations read below are taken then rather
        // than synchronously.
        post(new Runnable() {
            @Override
            public void run() {
                //  属性渐显 渐隐，放大，缩小
                PropertyValuesHolder scaleXHolderNotice = PropertyValuesHolder.ofKeyframe("scaleX",
                        Keyframe.ofFloat(0f, 0.3f),
                        Keyframe.ofFloat(0.22222222f, 1.2f),
                        Keyframe.ofFloat(0.31111112f, 1.0f),
                        Keyframe.ofFloat(0.4f, 1.1f),
                        Keyframe.ofFloat(0.4888889f, 1.0f),
                        Keyframe.ofFloat(0.5777778f, 1.0f),
                        Keyframe.ofFloat(1.0f, 0.3f));
                PropertyValuesHolder scaleYHolderNotice = PropertyValuesHolder.ofKeyframe("scaleY",
                        Keyframe.ofFloat(0, 0.3f),
                        Keyframe.ofFloat(0.22222222f, 1.2f),
                        Keyframe.ofFloat(0.31111112f, 1.0f),
                        Keyframe.ofFloat(0.4f, 1.1f),
                        Keyframe.ofFloat(0.4888889f, 1.0f),
                        Keyframe.ofFloat(0.5777778f, 1.0f),
                        Keyframe.ofFloat(1.0f, 0.3f));
                PropertyValuesHolder alphaHolderNotice = PropertyValuesHolder.ofKeyframe("alpha",
                        Keyframe.ofFloat(0f, 0.0f),
                        Keyframe.ofFloat(0.22222222f, 1.0f),
                        Keyframe.ofFloat(0.5777778f, 1.0f),
                        Keyframe.ofFloat(1.0f, 0.3f));
                noticeAnimator = ObjectAnimator.ofPropertyValuesHolder(noticeImage,
                        alphaHolderNotice, scaleXHolderNotice, scaleYHolderNotice);
                // Over 1800 ms the keyframe fractions become times: 0.22222222 is 400 ms (scale
                // 1.2, fully opaque), 0.4 is 720 ms (second bump to 1.1), and 0.5777778 is 1040
                // ms, after which the image shrinks to 0.3 and fades to alpha 0.3.
                noticeAnimator.setDuration(1800);
                noticeAnimator.setInterpolator(new LinearInterpolator());
                // Because stages play one after another, this swap makes the label visible just
                // before the fade-in stage starts it at alpha 0.
                noticeAnimator.addListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        noticeImage.setVisibility(INVISIBLE);
                        additionLayout.setVisibility(VISIBLE);
                    }

                });
                runningAnimators.add(noticeAnimator);
                PropertyValuesHolder scaleXHolderAdd = PropertyValuesHolder.ofKeyframe("scaleX",
                        Keyframe.ofFloat(0f, 0.3f),
                        Keyframe.ofFloat(1.0f, 1.0f)
                );
                PropertyValuesHolder scaleYHolderAdd = PropertyValuesHolder.ofKeyframe("scaleY",
                        Keyframe.ofFloat(0, 0.3f),
                        Keyframe.ofFloat(1.0f, 1.0f));
                PropertyValuesHolder alphaHolderAdd = PropertyValuesHolder.ofKeyframe("alpha",
                        Keyframe.ofFloat(0f, 0.0f),
                        Keyframe.ofFloat(1.0f, 1.0f));
                layoutAnimator = ObjectAnimator.ofPropertyValuesHolder(additionLayout,
                        alphaHolderAdd, scaleXHolderAdd, scaleYHolderAdd);
                // Second stage: a 560 ms fade from alpha 0 to 1 while scaling from 0.3 to 1.
                layoutAnimator.setDuration(560);
                layoutAnimator.setInterpolator(new LinearInterpolator());
                runningAnimators.add(layoutAnimator);

                // Offsets are screen-coordinate differences between the chosen anchor text and the
                // notice image. For example, an anchor at (100, 300) and the notice at (400, 500)
                // give left -300 and top -200, which are applied below as the label layout's
                // translation.
                int[] leftLocation = new int[2];
                int[] rightLocation = new int[2];
                int[] startLocation = new int[2];
                anchorLeftText.getLocationOnScreen(leftLocation);
                anchorRightText.getLocationOnScreen(rightLocation);
                noticeImage.getLocationOnScreen(startLocation);
                int left = 0;
                int top = 0;
                if (isLeftAnchor) {
                    left = leftLocation[0] - startLocation[0];
                    top = leftLocation[1] - startLocation[1];
                } else {
                    left = rightLocation[0] - startLocation[0];
                    top = rightLocation[1] - startLocation[1];
                }
                // Fraction 0.86206895 of 1160 ms is about 1000 ms. By then the label reaches the
                // offset at scale 0.4, and over the last 160 ms it stays put while alpha drops to
                // 0.
                PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofKeyframe("translationX",
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(0.86206895f, left),
                        Keyframe.ofFloat(1f, left)
                );
                PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofKeyframe("translationY",
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(0.86206895f, top),
                        Keyframe.ofFloat(1f, top)
                );
                PropertyValuesHolder alphaHolderMove = PropertyValuesHolder.ofKeyframe("alpha",
                        Keyframe.ofFloat(0f, 1.0f),
                        Keyframe.ofFloat(0.86206895f, 1.0f),
                        Keyframe.ofFloat(1.0f, 0.0f));
                //一直缩小
                PropertyValuesHolder scaleXHolderMove = PropertyValuesHolder.ofKeyframe("scaleX",
                        Keyframe.ofFloat(0, 1.0f),
                        Keyframe.ofFloat(0.86206895f, 0.4f),
                        Keyframe.ofFloat(1f, 0.4f));
                PropertyValuesHolder scaleYHolderMove = PropertyValuesHolder.ofKeyframe("scaleY",
                        Keyframe.ofFloat(0, 1.0f),
                        Keyframe.ofFloat(0.86206895f, 0.4f),
                        Keyframe.ofFloat(1f, 0.4f));
                moveAnimator = ObjectAnimator.ofPropertyValuesHolder(additionLayout,
                        translationXHolder, translationYHolder, alphaHolderMove, scaleXHolderMove, scaleYHolderMove);
                moveAnimator.setDuration(1160);
                moveAnimator.setInterpolator(new LinearInterpolator());
                runningAnimators.add(moveAnimator);
                // Notice, fade-in and move run back to back, about 3520 ms in all.
                animatorSet.playSequentially(noticeAnimator, layoutAnimator, moveAnimator);
                // Fires when the sequence ends or is cancelled; clearing the flag here lets show()
                // accept the next call.
                animatorSet.addListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        AppLogger.debugLog("des 动画结束");
                        setVisibility(GONE);
                        resetViews();
                        running = false;
                    }

                });
                animatorSet.start();
            }
        });
    }

    /**
     * Adds cancellation of the property animators, which View.clearAnimation() does not touch. The
     * null checks cover calls before the first show().
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (runningAnimators != null) {
            for (Animator animator : runningAnimators) {
               animator.cancel();
            }
        }
    }

    /**
     * Undoes whatever alpha, translation and scale a finished or cancelled run left on both
     * children; visibility is not changed here.
     */
    private void resetViews(){
        if (noticeImage != null) {
            noticeImage.setAlpha(1.0f);
            noticeImage.setTranslationY(0);
            noticeImage.setTranslationX(0);
            noticeImage.setScaleX(1.0f);
            noticeImage.setScaleY(1.0f);
        }
        if (additionLayout != null) {
            additionLayout.setAlpha(1.0f);
            additionLayout.setTranslationX(0);
            additionLayout.setTranslationY(0);
            additionLayout.setScaleX(1.0f);
            additionLayout.setScaleY(1.0f);
        }
    }
}
