/*
 * Shows a per-second preparation countdown, then hides itself and notifies a callback.
 * startCountdown runs an RxJava interval observed on the main thread. Its first tick shows the
 * text label, and later ticks swap the image to the frame for the seconds remaining and replay a
 * loaded animation. The tick that reaches zero calls stop and then onCountdownFinish. The timer
 * disposable is shared, so a new countdown, stop and detaching all end the one already running.
 */
package tv.miroro.record.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 描述：PK准备倒计时
 */
public class LivePKPrepareAnimView extends RelativeLayout {

    private ImageView prepareImage;
    private TextView prepareText;
    private AnimationSet animSet;
    private Disposable timer;
    private CountdownCallback callBack;

    //倒计时
    private int[] frames = {R.drawable.live_pk_prepare_1, R.drawable.live_pk_prepare_2, R.drawable.live_pk_prepare_3,
            R.drawable.live_pk_prepare_4, R.drawable.live_pk_prepare_5, R.drawable.live_pk_prepare_6,
            R.drawable.live_pk_prepare_7,
            R.drawable.live_pk_prepare_8, R.drawable.live_pk_prepare_9};

    public LivePKPrepareAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LivePKPrepareAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        cleanup();
        super.onDetachedFromWindow();

    }

    private void initViews(Context context) {
        inflate(context, R.layout.live_pk_prepare_anim_view, this);
        prepareText = (TextView) findViewById(R.id.tv_live_pk_prepare);
        prepareImage = (ImageView) findViewById(R.id.img_live_pk_prepare);
        // Loaded once and restarted on the image for every frame.
        animSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.live_online_count_down_last_three);
        // 应用于imageView
    }

    private void cleanup() {
        stop();
    }

    public void startCountdown(final long seconds) {
        // A count of zero or less calls the callback at once without showing the view.
        if (seconds <= 0) {
            //没有必要做倒计时动画
            if (callBack != null) {
                callBack.onCountdownFinish();
            }
            return;
        }
        setVisibility(VISIBLE);
        // Disposing an earlier timer keeps two countdowns from driving the same views.
        if (timer != null) {
            timer.dispose();
        }
        // Emits 0, 1, 2 and so on, starting at once and then one per second, delivered on the main
        // thread.
        timer = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                onTick(aLong);
            }

            public void onTick(Long second) {
                // Seconds remaining. For seconds = 3: tick 0 gives 3 and shows the text, ticks 1
                // and 2 show frames[1] and frames[0], and tick 3 gives 0 and finishes.
                int value = (int) (seconds - second);
                if (value == seconds) {
                    prepareText.setVisibility(VISIBLE);
                    prepareImage.setVisibility(GONE);
                } else {
                    if (value > 0) {
                        // With nine frames, values above 9 change nothing, so a longer count keeps
                        // showing the text until 9 seconds remain.
                        if (value > frames.length) {
                            return;
                        }
                        prepareText.setVisibility(GONE);
                        prepareImage.setVisibility(VISIBLE);
                        prepareImage.setImageResource(frames[value - 1]);
                        prepareImage.startAnimation(animSet);
                    } else if (value <= 0) {
                        // stop disposes the timer, so no further ticks arrive after the callback.
                        stop();
                        if (callBack != null) {
                            callBack.onCountdownFinish();
                        }
                    }
                }

            }

        });
    }

    public void stop() {
        // Nulling the field lets a later startCountdown skip the dispose; stop itself never calls
        // the callback.
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
        prepareImage.clearAnimation();
        prepareImage.setVisibility(GONE);
        prepareText.setVisibility(GONE);
        this.setVisibility(GONE);
    }

    public void setCallBack(CountdownCallback callBack) {
        this.callBack = callBack;
    }

    public interface CountdownCallback {
        void onCountdownFinish();
    }


}
