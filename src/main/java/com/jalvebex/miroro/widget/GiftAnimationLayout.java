package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The area of the room where GiftAnimationController shows gift banners.
 */
public class GiftAnimationLayout extends RelativeLayout {

    public GiftAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
