/*
 * Shows a countdown overlay made of an SVGA animation loaded from an asset, plus a percentage
 * notice and a remaining-seconds label that appear 750 ms later. The label is updated once per
 * second until the countdown ends. show() first tears down any earlier run through
 * clearAnimation(). It then adds a new SVGAImageView to the container, schedules the text reveal
 * and starts a CountDownTimer whose finish hides the view and then notifies the callback.
 * clearAnimation() is the shared teardown for show(), hide() and window detachment.
 */
package tv.miroro.record.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import tv.miroro.zues.utils.DisplayUtils;

/**
 * livePk 暴击加成倒计时动画
 */

public class LivePkStrikeView extends RelativeLayout {
    private SVGAImageView svgaImage;
    private FrameLayout svgaContainer;
    /**
     * Replaced on each show() and cancelled by clearAnimation().
     */
    private CountDownTimer countDownTimer;
    private TextView timeText;
    private TextView noticeText;
    private StrikeCallback callback;

    public LivePkStrikeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LivePkStrikeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Cancelling the timer here means onFinish never runs for a detached view, so neither hide()
     * nor the callback fires afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    private void initView(Context context) {
        inflate(context, R.layout.live_view_pk_strike_anim, this);
        setClickable(false);
        svgaContainer = (FrameLayout)findViewById(R.id.fl_anim);
        noticeText = (TextView)findViewById(R.id.tv_notice);
        timeText = (TextView)findViewById(tv.miroro.poseidon.R.id.tv_time);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    /**
     * Runs at the start of every show(), so it must handle the first call, when no SVGA view or
     * timer exists yet; the texts stay invisible until showTextRunnable runs again.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (svgaImage != null){
            svgaImage.stopAnimation();
            svgaContainer.removeAllViews();
        }
        removeCallbacks(showTextRunnable);

        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        noticeText.setVisibility(INVISIBLE);
        timeText.setVisibility(INVISIBLE);
    }

    public void setCallback(StrikeCallback callback) {
        this.callback = callback;
    }

    /**
     * A new SVGAImageView is created for each run after any previous child is removed, so the
     * container holds one animation view at a time.
     */
    private void addSvgaView() {
        svgaContainer.removeAllViews();
        AppLogger.debugLog("svga flAnim子控件个数" + svgaContainer.getChildCount());
        svgaImage = new SVGAImageView(getContext());
        svgaImage.setCallback(new SVGACallback() {
            @Override
            public void onStep(int i, double v) {
            }

            @Override
            public void onFinished() {
                AppLogger.debugLog("svga onFinished");
            }

            @Override
            public void onRepeat() {
                AppLogger.debugLog("svga onRepeat");
            }
        });
        svgaImage.setBackgroundColor(Color.TRANSPARENT);
        svgaImage.setFillMode(SVGAImageView.FillMode.Backward);
        // Posted because layout params exist only once the addView() below has run; the posted
        // code then sets the size to 134 by 80 dp.
        svgaImage.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = svgaImage.getLayoutParams();
                lp.width = DisplayUtils.dpToPx(getContext(), 134);
                lp.height = DisplayUtils.dpToPx(getContext(), 80);
            }
        });
        svgaContainer.addView(svgaImage);
        AppLogger.debugLog("svga 添加后flAnim子控件个数" + svgaContainer.getChildCount() + " svgaImageView：" + svgaImage.getVisibility());
        loadSvga();
    }

    /**
     * Parsing completes asynchronously. Only on success is the view made visible and the animation
     * started; on error it is only logged, while the texts and timer carry on.
     */
    private void loadSvga() {
        new SVGAParser(getContext()).parse("svga/pk_strike.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                svgaImage.setVisibility(VISIBLE);
                svgaImage.setVideoItem(videoItem);
                svgaImage.startAnimation();
                logSvgaLayout(svgaImage);
            }

            @Override
            public void onError() {
                AppLogger.logWithArgs("svga 动画载入错误", new Object[0]);

            }
        });
    }

    private void logSvgaLayout(View view) {
        if (view == null) {
            AppLogger.logWithArgs("svga 动画为空", new Object[0]);
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            AppLogger.logWithArgs("svga 动画lp为空", new Object[0]);
        } else {
            AppLogger.debugLog("svga 动画wid=" + lp.width + " hei=" + lp.height);
        }
    }


    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (noticeText != null && timeText != null){
                noticeText.setVisibility(VISIBLE);
                timeText.setVisibility(VISIBLE);
            }
        }
    };
    /**
     * progress is shown as a truncated whole percent, so 0.5 gives 50%; timeInSecond is turned
     * into milliseconds as a long.
     */
    public void show(float progress, long timeInSecond) {
        clearAnimation();
        setVisibility(VISIBLE);
        String additionStr = getContext().getResources().getString(R.string.live_pk_txt_strike_addition) + ((int) (100 * progress)) + "%";
        noticeText.setText(additionStr);
        addSvgaView();
        postDelayed(showTextRunnable, 750);
        // Ticks every 1000 ms, and onTick shows the whole seconds left by integer division, so
        // 4800 ms remaining displays 4.
        countDownTimer = new CountDownTimer(timeInSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(String.format(getContext().getString(R.string.live_pk_strike_anim_time), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // hide() runs first, so by the time the callback runs the view is gone and the
                // timer is cancelled.
                hide();
                if (callback != null){
                    callback.onFinish2();
                }

            }
        }.start();
    }

    /**
     * Notified only when the countdown completes, not on hide() or detach.
     */
    public interface StrikeCallback {
         void onFinish2();
    }
}
