/*
 * Image span that carries a string key, which GifSpanFactory uses to find placeholders by url.
 */
package com.jalvebex.miroro.widget.gif;

import android.graphics.drawable.Drawable;

import tv.miroro.zues.widget.span.DrawableImageSpan;

public class KeyedGifSpan extends DrawableImageSpan {
    private String key;

    public KeyedGifSpan(Drawable d, String key) {
        super(d);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
