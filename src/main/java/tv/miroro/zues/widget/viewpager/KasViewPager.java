/*
 * Extends ViewPager so that, while a flag is set, it neither intercepts nor handles touch events,
 * which drops swipes. Pages can still be changed through setCurrentItem.
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages still change through setCurrentItem.
 */
public class KasViewPager extends ViewPager {

    private boolean noFocus;

    public KasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true ignores swipes.
     */
    public void setNoFocus(boolean noFocus) {
        this.noFocus = noFocus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the event to the children, so taps on page content still
        // work while swiping is off.
        return !noFocus && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit keeps super from seeing the event at all, so no drag starts.
        return !noFocus && super.onTouchEvent(ev);
    }
}
