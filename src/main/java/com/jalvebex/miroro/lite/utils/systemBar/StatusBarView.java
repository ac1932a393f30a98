/*
 * Plain View subclass with only the attribute-set constructor, so it can be declared in XML
 * layouts.
 */
package com.jalvebex.miroro.lite.utils.systemBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ClassName StatusBarView
 * Description 空视图
 */
public class StatusBarView extends View
{

	public StatusBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
