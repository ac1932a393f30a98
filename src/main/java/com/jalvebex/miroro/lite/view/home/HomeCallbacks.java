package com.jalvebex.miroro.lite.view.home;

import com.jalvebex.miroro.lite.view.main.widget.HomeHeaderPageView;

import java.util.List;

/**
 * Listeners the home views hand their taps to. A header tap opens the photos in the HomeFragment
 * of the top activity, when there is one.
 */
public class HomeCallbacks {
    private static final HeaderClickListener headerClickListener = new HeaderClickListener() {
        @Override
        public void onHeaderClick(HomeHeaderPageView view, List<String> urls, int position) {
            HomeFragment fragment = HomeTimelineBinder.getActivityListener();
            if (fragment != null) {
                fragment.showHeaderPhotos(view, urls, position);
            }
        }
    };

    public static HeaderClickListener getHeaderClickListener() {
        return headerClickListener;
    }
}
