/*
 * Horizontal scroll view whose scrollTo, scrollBy, computeScroll and over-scroll hooks do nothing
 * and which reports it cannot scroll horizontally. Its content offset therefore stays where it is,
 * whatever input it receives.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 主页引导
 *
 */
public class MainGuideHScrollView extends HorizontalScrollView {

	public MainGuideHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainGuideHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollTo(int x, int y) {
	}

	@Override
	public void scrollBy(int x, int y) {
	}

	@Override
	public void computeScroll() {
	}


	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}
}
