package com.jalvebex.miroro.lite;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide requests: the request manager of a view or a context.
 */
public final class ImageRequestManager {

    private ImageRequestManager() {
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
