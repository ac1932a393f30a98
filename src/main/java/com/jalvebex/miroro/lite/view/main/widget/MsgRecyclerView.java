/*
 * A RecyclerView that stops its parent from intercepting touches for the length of a gesture. Each
 * event goes first through normal RecyclerView dispatch, then into a GestureDetector, then into a
 * switch that sets the parent hold and the touchInProgress flag. The hold is lifted on up or
 * cancel, and also when the detector sees a rightward fling. touchSlop is shared between the slop
 * setter and the fling check.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.device.DeviceStatReporter;

public class MsgRecyclerView extends RecyclerView
{
    /**
     * Minimum horizontal travel, in pixels, that a fling needs in onFling. setScrollingTouchSlop
     * keeps it in step with the RecyclerView slop mode.
     */
    private int touchSlop;
    private boolean touchInProgress = false;
    private GestureDetector gestureDetector;

    public MsgRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MsgRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initGestureDetector();
        // Switches to paging slop, which also replaces the default slop read two lines above with
        // the paging value.
        setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
    }

    @Override public void setScrollingTouchSlop(int slopConstant)
    {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Copies the chosen mode into touchSlop. Unknown constants leave the previous value in
        // place.
        switch(slopConstant)
        {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    private void initGestureDetector()
    {
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override public boolean onDown(MotionEvent e)
            {
                AppLogger.logValue("MsgRecyclerView", "onDown");
                return true;
            }

            @Override public void onShowPress(MotionEvent e)
            {
                AppLogger.logValue("MsgRecyclerView", "onShowPress");
            }

            @Override public boolean onSingleTapUp(MotionEvent e)
            {
                AppLogger.logValue("MsgRecyclerView", "onSingleTapUp");
                return true;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // hint:每次滑动超过一定距离都被调用一次
                return true;
            }

            @Override public void onLongPress(MotionEvent e)
            {
                AppLogger.logValue("MsgRecyclerView", "onLongPress");
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // dx is start minus end, so a finger moving right gives a negative dx: going from
                // x=100 to x=300 gives dx=-200, which passes when touchSlop is below 200.
                float dx = e1.getX() - e2.getX();
                float dy = e1.getY() - e2.getY();
                if(Math.abs(dx) > touchSlop && dx < 0)
                {
                    // The velocity must also point right, and the motion must be more horizontal
                    // than vertical in both distance and speed. A drag with dy=-250 against
                    // dx=-200 is rejected.
                    if(velocityX > 0 && Math.abs(dx) > Math.abs(dy) && Math.abs(velocityX) > Math
                                    .abs(velocityY))
                    {
                        // Lets the parent intercept again, undoing the hold taken on ACTION_DOWN.
                        // DeviceStatReporter.release is deferred through post to a later pass of
                        // the message queue.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        post(new Runnable() {
                            @Override public void run()
                            {
                                DeviceStatReporter.release();
                            }
                        });
                    }
                }
                return true;
            }
        });
    }

    public boolean isTouchInProgress()
    {
        return touchInProgress;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The RecyclerView handles the event before the detector sees it, and its return value is
        // dropped, because this method always reports the event as consumed.
        super.dispatchTouchEvent(ev);
        int action = MotionEventCompat.getActionMasked(ev);
        gestureDetector.onTouchEvent(ev);
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                AppLogger.logValue("MsgRecyclerView", "dispatchTouchEvent ACTION_DOWN");
                // Blocks parent interception from the first touch on, so an enclosing scroller
                // cannot take the gesture until it ends or a qualifying fling releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchInProgress = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                AppLogger.logValue("MsgRecyclerView", "dispatchTouchEvent ACTION_CANCEL|ACTION_UP");
                getParent().requestDisallowInterceptTouchEvent(false);
                touchInProgress = false;
                break;
            default:
                break;
        }
        return true;
    }
}
