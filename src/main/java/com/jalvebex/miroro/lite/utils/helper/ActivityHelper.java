package com.jalvebex.miroro.lite.utils.helper;

import android.widget.ImageView;

import com.bumptech.glide.request.Request;

/**
 * Readies a view before Glide loads into it or clears it.
 */
public class ActivityHelper {

    /**
     * Glide keeps its request in the view's tag and throws when the tag holds anything else, so a
     * foreign tag is dropped first.
     */
    public static void prepareView(ImageView imageView) {
        if (imageView != null && imageView.getTag() != null && !(imageView.getTag() instanceof Request)) {
            imageView.setTag(null);
        }
    }
}
