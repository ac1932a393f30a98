/*
 * Hook that takes a motion event and returns a boolean decision about it.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.view.MotionEvent;

public interface TouchInterceptor
{
    boolean onInterceptTouch(MotionEvent ev);
}
