/*
 * A screen that hosts a ProfileFragment in fl_content and pairs it with a ProfilePresenter.
 * onCreate reuses a fragment that the fragment manager already holds (for example, after
 * recreation) and adds a new one only when none is found. Touch events go to the fragment before
 * the activity's own dispatch. Activity results with the image-picker request codes are forwarded
 * to GalleryHelper.
 */
package com.jalvebex.miroro.lite.view.profile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.utils.FragmentUtils;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;

/**
 * 角色资料页
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Kept so that touches can be routed to the fragment.
     */
    private ProfileFragment fragment = null;
    private ProfilePresenter presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        StatusBarUtil.setup(this);
        fragment = (ProfileFragment)getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (null == fragment) {
            fragment = ProfileFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.fl_content);
        }
        // A new presenter is built on every onCreate, bound to whichever fragment instance was
        // found or added.
        presenter = new ProfilePresenter(fragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the fragment reports the event as handled, the activity's normal dispatch is
        // skipped.
        boolean isHandled = fragment != null && fragment.dispatchTouchEvent(ev);
        if (isHandled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Request code 10086 is accepted without any action.
            case 10086:
                break;
            // results handled by the image picker
            case 2011:
            case 2012:
            case 69:
                // Forwards the original request code, result code and data unchanged.
                tv.miroro.rxgalleryfinal.GalleryHelper.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                int sdk = Build.VERSION.SDK_INT;
                break;
        }
    }
}
