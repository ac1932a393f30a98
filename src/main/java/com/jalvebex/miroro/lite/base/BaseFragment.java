package com.jalvebex.miroro.lite.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;

/**
 * Base of the screens' fragments. The presenter follows the fragment's start and stop; the host
 * activity hands touches and keys to dispatchTouchEvent and onKeyDown first.
 */
public abstract class BaseFragment<P extends Lifecycle> extends Fragment {
    protected P presenter;

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    /**
     * True when the touch is used up here and the activity must not dispatch it further.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * True when the key is used up here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Asked when back is pressed; true keeps the screen open.
     */
    public boolean confirmExit() {
        return false;
    }

    /**
     * Not added to an activity, or the activity is finishing.
     */
    public boolean isInvalid() {
        return !isAdded() || getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Whether the touch falls within the view's bounds on screen; false for a null view.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * Whether the touch falls beside a view that exists; false for a null view.
     */
    public static boolean isTouchOutside(View view, MotionEvent event) {
        return view != null && event != null && !isTouchInside(view, event);
    }
}
