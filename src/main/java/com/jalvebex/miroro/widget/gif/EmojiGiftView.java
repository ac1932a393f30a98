/*
 * Inflates an icon layout into this frame and rounds its animated thumbnail with a white border;
 * loadGif then forwards a url, placeholder and size to that thumbnail.
 */
package com.jalvebex.miroro.widget.gif;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.jalvebex.miroro.lite.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class EmojiGiftView extends FrameLayout {
    private FrescoThumbnailView thumbnailView;

    public EmojiGiftView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public EmojiGiftView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_emoji_gift, this, true);
        thumbnailView = (FrescoThumbnailView) findViewById(R.id.iv_emoji_gift_icon);
        // Animation is enabled, and the overlay-colour rounding method is used with the kas_white
        // colour at a border width of 2.
        thumbnailView.setAnim(true);
        RoundingParams hierarchy = new RoundingParams();
        hierarchy.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
        hierarchy.setBorderColor(getResources().getColor(R.color.kas_white));
        hierarchy.setBorderWidth(2.0F);
        thumbnailView.getHierarchy().setRoundingParams(hierarchy);
    }

    public void loadGif(String gifUrl, int placeholderResId, int width, int height) {
        // The guard matters only if the inflated layout lacked the thumbnail id.
        if (thumbnailView != null) {
            thumbnailView.loadImage(gifUrl, placeholderResId, width, height);
        }
    }
}
