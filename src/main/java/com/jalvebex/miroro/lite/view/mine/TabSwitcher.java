package com.jalvebex.miroro.lite.view.mine;

import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

/**
 * Switches the main screen's pager to a tab. MainActivity hands its pager over when it is built;
 * an index the pager does not have is ignored.
 */
public class TabSwitcher {
    private static final TabSwitcher instance = new TabSwitcher();
    private WeakReference<ViewPager> pagerRef = new WeakReference<>(null);

    public static TabSwitcher getInstance() {
        return instance;
    }

    public void setPager(ViewPager pager) {
        pagerRef = new WeakReference<>(pager);
    }

    public void switchTab(int index) {
        ViewPager pager = pagerRef.get();
        if (pager != null && pager.getAdapter() != null && index < pager.getAdapter().getCount()) {
            pager.setCurrentItem(index);
        }
    }
}
