package com.jalvebex.miroro;

import android.content.Context;

import com.jalvebex.miroro.lite.utils.AppUtils;

import java.io.File;

/**
 * App-wide names: cache folders under the app's cache dir and the ad position codes.
 */
public class AppConstants {
    public static final String AD_CODE_HEADER = "gift_bar_header";
    public static final String AD_CODE_FULL_SCREEN = "gift_bar_full_screen";
    public static final String AD_CODE_FOOTER = "gift_bar_footer";

    /**
     * The web page cache.
     */
    public static final String cacheDir;
    public static final String webViewCacheDir;
    /**
     * Downloaded GIFs; ends with a separator, file names are appended to it.
     */
    public static final String GIF_CACHE_DIR;

    static {
        Context context = AppUtils.getContext();
        File root = context.getCacheDir();
        cacheDir = new File(root, "web").getAbsolutePath();
        webViewCacheDir = cacheDir;
        GIF_CACHE_DIR = new File(root, "gif").getAbsolutePath() + File.separator;
    }
}
