/*
 * Full-screen overlay that hosts a web page fragment under an optional title and animates in and
 * out. show replaces any earlier fragment with a new one and runs the given show animation only
 * when the overlay is not already visible. It also keeps the hide animation for later, and visible
 * turns true only when the show animation ends. hide, the back key and the page's own close
 * callback all end in that stored hide animation, whose end sets the view GONE.
 */
package com.jalvebex.miroro.widget.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.view.fragment.h5.H5Fragment;
import com.jalvebex.miroro.view.fragment.h5.H5Options;
import com.jalvebex.miroro.widget.cswebview.WebViewCallback;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

import tv.miroro.zues.toolkit.listener.SimpleAnimationListener;
import tv.miroro.zues.utils.AppUtils;

public class PlayShowH5View extends FrameLayout {
    private H5Fragment h5Fragment;
    private H5VisibilityListener visibilityListener;
    private Animation hideAnimation;
    private TextView titleView;
    private View spaceView;
    /**
     * Set true when a show animation ends, and false when a hide ends or when show drops a running
     * hide. While it is false hide returns early, so hideAnimation is never used before a show has
     * stored it.
     */
    private boolean visible = false;


    public PlayShowH5View(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayShowH5View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_playshow_h5, this, true);
        titleView = findViewById(tv.miroro.poseidon.R.id.tv_title);
        spaceView = findViewById(R.id.view_playshow_space);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is still animating in or is hidden, keys go to other handlers.
        if (!visible) {
            return false;
        }
        if (h5Fragment != null) {
            boolean result = h5Fragment.handleKeyDown(keyCode, event);
            if (result) {
                return true;
            }
        }
        // Keys the page does not use close the overlay and are consumed.
        this.hide();
        return true;
    }

    public void show(FragmentManager fragmentManager,String title,H5Options h5Options, Animation showAnim, Animation hideAnim) {
        // A hide still running is dropped, so its end does not hide the new page, which shows anew.
        if (hideAnimation != null && getAnimation() == hideAnimation) {
            hideAnimation.setAnimationListener(null);
            visible = false;
        }
        hideAnimation = hideAnim;
        // An empty title hides both the title and its spacer, so neither takes space.
        if (AppUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
            spaceView.setVisibility(GONE);
        }else {
            titleView.setVisibility(VISIBLE);
            spaceView.setVisibility(VISIBLE);
            titleView.setText(title);
        }

        // Each show loads a new fragment; an added fragment from an earlier show is removed first,
        // so the container holds one page.
        if (h5Fragment != null) {
            if (h5Fragment.isAdded()) {
                fragmentManager.beginTransaction().remove(h5Fragment).commitAllowingStateLoss();
            }
            h5Fragment = null;
        }
        WebViewCallback webViewCallback = new WebViewCallback() {
            @Override
            public void onUrl(String url) {
            }

            @Override
            public void onClose(Object extra) {
                // The page may close after this view left the window; that close is ignored.
                if (!ViewCompat.isAttachedToWindow(PlayShowH5View.this)) {
                    return;
                }
                PlayShowH5View.this.hide();
            }
        };
        h5Fragment = H5Fragment.newInstance(h5Options, new WebViewClientBuilder().setCallback(webViewCallback));

        fragmentManager.beginTransaction().add(R.id.activity_h5_container, h5Fragment).commitAllowingStateLoss();
        setVisibility(VISIBLE);
        // Showing over an open overlay only swaps the page, with no show animation and no
        // onH5Shown.
        if (!this.visible) {
            if(visibilityListener != null)
                visibilityListener.onH5Shown();
            showAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    visible = true;
                }
            });
            startAnimation(showAnim);
        }
        h5Fragment.setTitleListener(new H5Fragment.H5TitleListener(){

            @Override
            public void onTitleChanged(String title) {
                // Later page titles replace the shown one; if the starting title was empty, the
                // view stays GONE, so the text is set but not seen.
                if (AppUtils.isEmpty(title) || titleView == null) {
                    return;
                }
                titleView.setText(title);
            }
        });
    }

    public boolean hide() {
        if (!this.visible) {
            return false;
        }
        // The listener hears of the hide at its start, while visible stays true until the
        // animation ends.
        if(visibilityListener != null)
            visibilityListener.onH5Hidden();
        hideAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                visible = false;
                setVisibility(GONE);
            }
        });
        startAnimation(hideAnimation);
        return true;
    }

    public boolean isH5Visible() {
        return visible;
    }

    public void setVisibilityListener(H5VisibilityListener h5VisibilityListener) {
        this.visibilityListener = h5VisibilityListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still get every event, but this view reports all touches handled. On down it
        // asks the parent to stop intercepting, and on up it allows interception again.
        super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

}
