/*
 * ViewPager with an optional TouchInterceptor. When the interceptor claims an event, the pager
 * skips its own interception, so its children keep that event.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页[ViewPager]
 *
 */
public class MainPageViewPager extends ViewPager
{
	private TouchInterceptor touchInterceptor;

	public MainPageViewPager(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// With no interceptor set, interception falls back to the normal ViewPager behavior.
		if (touchInterceptor != null && touchInterceptor.onInterceptTouch(ev))
		{
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setCallback(TouchInterceptor callback)
	{
		this.touchInterceptor = callback;
	}
}
