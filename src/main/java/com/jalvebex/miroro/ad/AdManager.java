package com.jalvebex.miroro.ad;

import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.ListItem;

/**
 * Sizes ad views from the size the server gives for the ad.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the view the given width and the ad's height at that width, at most maxHeight (or
     * height when maxHeight is 0; the width shrinks to keep the ad's shape). Returns the height,
     * or 0 when the ad has no size and the view is left alone.
     */
    public int loadAd(ListItem item, View view, int width, int height, int maxHeight) {
        ListItem.AdExtraInfo info = item != null ? item.mAdExtraInfo : null;
        if (info == null || info.mWidth <= 0 || info.mHeight <= 0) {
            return 0;
        }
        int adHeight = width * info.mHeight / info.mWidth;
        int limit = maxHeight > 0 ? maxHeight : height;
        if (limit > 0 && adHeight > limit) {
            adHeight = limit;
            width = adHeight * info.mWidth / info.mHeight;
        }
        setSize(view, width, adHeight);
        return adHeight;
    }

    /**
     * Gives the view the ad's width at the given height, at most maxWidth, and showHeight as its
     * height. Returns the width, or 0 when the ad has no size.
     */
    public int loadSmallAd(ListItem item, View view, int height, int maxWidth, int showHeight) {
        ListItem.AdExtraInfo info = item != null ? item.mAdExtraInfo : null;
        if (info == null || info.mWidth <= 0 || info.mHeight <= 0) {
            return 0;
        }
        int width = Math.min(maxWidth, height * info.mWidth / info.mHeight);
        setSize(view, width, showHeight);
        return width;
    }

    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
