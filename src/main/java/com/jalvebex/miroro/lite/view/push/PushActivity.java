/*
 * Hosts the push settings screen. On create it reuses the fragment already held in fl_content or
 * adds a new one, then builds the presenter around that fragment, and the presenter wires itself
 * back in through setPresenter. Touch events go to the fragment first and fall back to the normal
 * dispatch only when the fragment reports them unhandled.
 */
package com.jalvebex.miroro.lite.view.push;

import android.os.Bundle;
import android.view.MotionEvent;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.utils.FragmentUtils;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;

public class PushActivity extends BaseActivity {

    private PushFragment pushFragment = null;
    private PushPresenterImpl presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity);
        StatusBarUtil.setup(this);
        //由fragment所在的activity负责创建并添加fragment
        pushFragment = (PushFragment) getSupportFragmentManager().
                findFragmentById(R.id.fl_content);
        // A fragment restored by the fragment manager after the activity is recreated is found by
        // the lookup above, so a second copy is not stacked into the same container.
        if (pushFragment == null) {
            pushFragment = PushFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), pushFragment, R.id.fl_content);
        }
        //在fragment创建之后，创建对应的presenter
        presenter = new PushPresenterImpl(pushFragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handleByFragment = false;
        // A true result from the fragment ends dispatch here, so the activity's own views never
        // see that event.
        if (pushFragment != null) {
            handleByFragment = pushFragment.dispatchTouchEvent(ev);
        }

        if (handleByFragment) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
