/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime without changing
 * its orientation.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class ScrollLayoutManager extends LinearLayoutManager
{
    private boolean scrollEnabled = true;

    public ScrollLayoutManager(Context context)
    {
        super(context);
    }

    public ScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically()
    {
        // Both conditions must hold. Disabling blocks scrolling even in vertical orientation, and
        // enabling cannot make a horizontal manager scroll vertically.
        return scrollEnabled && super.canScrollVertically();
    }

    public void setScrollEnabled(boolean flag)
    {
        this.scrollEnabled = flag;
    }
}
