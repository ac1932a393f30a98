/*
 * Bottom menu container that slides its content view in on show and out on hide, tracking its own
 * shown flag instead of the framework visibility. hide clears the flag first, so the slide-out's
 * end callback turns the whole view GONE. The hidden notice is posted 200 ms later and fires only
 * if no show has happened in between. Subclasses must assign contentView before show or hide is
 * called, since both animate it.
 */
package com.jalvebex.miroro.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.lite.R;

/**
 * Menu view that slides in from and out to the bottom.
 */
public class KasBaseMenuView extends RelativeLayout implements View.OnClickListener, Animation
        .AnimationListener {

    protected Context context;
    protected View backgroundView;
    public View contentView;
    /**
     * True from the start of show until the start of hide; both the animation end callback and the
     * delayed hidden notice read it.
     */
    protected boolean shown = false;
    protected boolean interactive = false;

    public interface MenuVisibilityListener {
        void onHidden();

        void onShown();
    }

    private MenuVisibilityListener visibilityListener;

    public KasBaseMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KasBaseMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void hide() {
        shown = false;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim
                .slide_out_bottom_anim);
        animation.setAnimationListener(this);
        contentView.startAnimation(animation);
        // Notifies after 200 ms rather than at animation end; if show runs in the meantime, shown
        // is true again and onHidden is skipped.
        contentView.postDelayed(() -> {
            notifyHidden();
        }, 200);
    }

    private void notifyHidden() {
        if (!shown && visibilityListener != null) {
            visibilityListener.onHidden();
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        shown = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_anim);
        contentView.startAnimation(animation);
        if (visibilityListener != null) {
            visibilityListener.onShown();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only hide attaches this listener, so this runs when the slide-out ends.
        if (!shown) {
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // isShown is overridden to return the shown flag, so a tap hides only a menu that show has
        // opened.
        if (isShown())
            hide();
    }

    public void setVisibilityListener(MenuVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    public boolean isInteractive() {
        return interactive;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.visibilityListener = null;
        this.context = null;
        this.contentView = null;
        this.backgroundView = null;
    }
}
