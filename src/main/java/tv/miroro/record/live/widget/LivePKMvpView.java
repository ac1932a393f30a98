/*
 * Plays a short entrance animation for an MVP's avatar and nickname, then hides itself and reports
 * completion. showMvp starts a sequenced AnimatorSet plus a delayed tag animator and keeps both in
 * a shared set. It also posts this view as a Runnable to fire 2600 ms later. clearAnimation
 * cancels those animators and the pending post. showMvp, hide and detaching all go through it, so
 * only the latest showMvp can finish and call the callback.
 */
package tv.miroro.record.live.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;

import java.util.HashSet;
import java.util.Set;

public class LivePKMvpView extends RelativeLayout implements Runnable {

    private RelativeLayout iconLayout;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView avatarView;
    private ImageView waterView;
    private TextView nicknameView;
    private ImageView mvpTagView;

    /**
     * Animators started by the last showMvp, kept so they can be cancelled before a new run or
     * when hiding.
     */
    private Set<Animator> animators = new HashSet<>();

    public LivePKMvpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public LivePKMvpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here also drops the pending hide, so onFinish is not delivered after detach.
        super.onDetachedFromWindow();

        clearAnimation();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.live_view_online_live_pk_mvp, this);

        iconLayout = (RelativeLayout) findViewById(R.id.rl_pk_icon);
        leftImage = (ImageView) findViewById(R.id.iv_pk_left);
        rightImage = (ImageView) findViewById(R.id.iv_pk_right);
        avatarView = (ImageView) findViewById(R.id.iv_pk_icon);
        waterView = (ImageView) findViewById(R.id.iv_pk_water);
        nicknameView = (TextView) findViewById(R.id.tv_pk_nickname);
        mvpTagView = (ImageView) findViewById(R.id.iv_pk_mvp_tag);
    }

    public void showMvp(String avatar, String nickname) {
        // Stops any earlier run and its pending hide, so back-to-back calls restart from the first
        // frame.
        clearAnimation();

        setVisibility(VISIBLE);
        nicknameView.setText(nickname);
        ImageLoader.loadCroppedImage(avatarView, avatar, R.drawable.main_default_user_icon);
        waterView.setVisibility(VISIBLE);
        // The water and tag images start fully transparent so they stay unseen until their
        // animators raise alpha.
        waterView.setAlpha(0);
        mvpTagView.setVisibility(VISIBLE);
        mvpTagView.setAlpha(0);
        iconLayout.setVisibility(VISIBLE);

        // First phase, 200 ms: the icon grows from 30% to full size while the side images turn
        // from plus or minus 20 degrees to upright.
        ObjectAnimator animator0 = ObjectAnimator.ofPropertyValuesHolder(iconLayout,
                PropertyValuesHolder.ofFloat("scaleX", 0.30f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.30f, 1.0f));

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(leftImage, "rotation", 20f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rightImage, "rotation", -20f, 0f);

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(animator0, animator1, animator2);
        set1.setDuration(200);
        set1.setInterpolator(new LinearInterpolator());

        // Second phase, 480 ms: the icon pulses to 110% and then 105%, the side images swing out
        // twice, and the water image fades in while scaling with the same pulse.
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(iconLayout,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.10f, 1.0f, 1.05f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.10f, 1.0f, 1.05f, 1.0f));

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(leftImage, "rotation", 0f, 20f, 0f, 20f, 0f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(rightImage, "rotation", 0f, -20f, 0f, -20f, 0f);

        ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(waterView,
                PropertyValuesHolder.ofFloat("alpha", 0.00f, 1.00f, 1.00f, 1.00f, 1.00f),
                PropertyValuesHolder.ofFloat("scaleX", 0.30f, 1.10f, 1.0f, 1.05f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.30f, 1.10f, 1.0f, 1.05f, 1.0f));

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(animator3, animator5, animator6, animator4);
        set2.setInterpolator(new LinearInterpolator());
        set2.setDuration(480);

        AnimatorSet animatorSet = new AnimatorSet();
        // Played in sequence, the two phases end 680 ms after the call.
        animatorSet.playSequentially(set1, set2);
        animatorSet.start();

        // Runs apart from the sequence: after 1600 ms the tag fades in from 20% alpha and shrinks
        // to 65% over 320 ms, ending at 1920 ms.
        ObjectAnimator animator7 = ObjectAnimator.ofPropertyValuesHolder(mvpTagView,
                PropertyValuesHolder.ofFloat("alpha", 0.20f, 1.00f),
                PropertyValuesHolder.ofFloat("scaleX", 1.00f, 0.65f),
                PropertyValuesHolder.ofFloat("scaleY", 1.00f, 0.65f));

        animator7.setDuration(320);
        animator7.setInterpolator(new LinearInterpolator());
        animator7.setStartDelay(1600);
        animator7.start();

        animators.add(animatorSet);
        animators.add(animator7);

        // Hides the view 2600 ms after the call, which is after the last animation ends at 1920
        // ms.
        postDelayed(this, 2600);
    }

    /**
     * Hiding through this method does not call onFinish; only the scheduled run does.
     */
    public void hide() {
        removeCallbacks(this);

        clearAnimation();

        setVisibility(GONE);
    }

    @Override
    public void clearAnimation() {
        // super clears any view Animation; the property animators are tracked separately and are
        // cancelled here.
        super.clearAnimation();

        for (Animator animator : animators) {
            animator.cancel();
        }

        animators.clear();

        removeCallbacks(this);
    }

    @Override
    public void run() {
        // Runs on the UI thread through postDelayed; hide comes first so the view is gone before
        // the listener reacts.
        hide();

        if (callback != null) {
            callback.onFinish();
        }
    }

    private AnimationCallback callback;

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    public interface AnimationCallback{
        void onFinish();
    }
}
