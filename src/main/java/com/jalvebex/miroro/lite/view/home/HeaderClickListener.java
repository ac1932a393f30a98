package com.jalvebex.miroro.lite.view.home;

import com.jalvebex.miroro.lite.view.main.widget.HomeHeaderPageView;

import java.util.List;

/**
 * Told of a tap on a page of the profile header carousel.
 */
public interface HeaderClickListener {
    void onHeaderClick(HomeHeaderPageView view, List<String> urls, int position);
}
