package tv.miroro.widget.res;

import android.support.annotation.DrawableRes;

import tv.miroro.zues.R;

public class PlaceholderRes {

    /**
     * Shown while an image loads, and when it fails.
     */
    @DrawableRes
    public static int getDefault() {
        return R.drawable.zues_placeholder;
    }
}
