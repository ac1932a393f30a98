/*
 * A TextView that shows the thumb icon on its left and a formatted like count, with playAnimation
 * turning it liked.
 */
package com.jalvebex.miroro.widget.thumbup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;

/**
 * A like button: the thumb icon (pink once liked) and the like count.
 */
public class ThumbUpView extends TextView {
    /**
     * up mirrors the selected state and picks the icon; count is kept so playAnimation can add one
     * to it.
     */
    private boolean up;
    private long count;

    public ThumbUpView(Context context) {
        this(context, null);
    }

    public ThumbUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.thumb_up_padding));
        // Starts unliked so the icon is set even if no like state is ever given.
        setUp(false);
    }

    public ThumbUpView setUp(boolean up) {
        this.up = up;
        setSelected(up);
        setCompoundDrawablesWithIntrinsicBounds(up ? R.drawable.ic_thumb_up_liked : R.drawable.ic_thumb_up_normal, 0, 0, 0);
        return this;
    }

    public ThumbUpView setCount(long count) {
        this.count = count;
        setText(AppUtils.formatCount(count));
        return this;
    }

    /**
     * Turns the view liked, one more like, with a small bounce.
     */
    public void playAnimation() {
        // Only the first call adds a like, e.g. 41 becomes 42; later calls just bounce from 1.3
        // times size back to normal over 300 ms.
        if (!up) {
            setUp(true);
            setCount(count + 1);
        }
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
