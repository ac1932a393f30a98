/*
 * Hosts the network diagnosis screen. onCreate inflates the layout, reuses the fragment already in
 * fl_content or adds a new one, and only then builds the presenter, whose constructor registers
 * itself with that fragment. Touch events and back presses go to the fragment first, so a running
 * diagnosis can ask for confirmation before the screen closes.
 */
package com.jalvebex.miroro.lite.view.diagnose;

import android.os.Bundle;
import android.view.MotionEvent;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.utils.FragmentUtils;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;

public class DiagnoseActivity extends BaseActivity {

    private DiagnoseFragment diagnoseFragment = null;
    private DiagnosePresenterImpl presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnose_activity);
        StatusBarUtil.setup(this);
        initView();
        // Must follow initView because the constructor needs a non-null fragment. After the
        // activity is recreated, the restored fragment gets this new presenter.
        presenter = new DiagnosePresenterImpl(diagnoseFragment);
    }


    private void initView(){
        diagnoseFragment = (DiagnoseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if(diagnoseFragment == null){
            diagnoseFragment = DiagnoseFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), diagnoseFragment, R.id.fl_content);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (diagnoseFragment != null) {
            // If the fragment returns true, the event is consumed and the activity's normal
            // dispatch is skipped.
            handled = diagnoseFragment.dispatchTouchEvent(ev);
            if (handled) {
                return true;
            }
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
        boolean intercepted = false;
        if (diagnoseFragment != null) {
            // True means a quit dialog was shown for a running diagnosis, so the default back
            // action is not performed here.
            intercepted = diagnoseFragment.confirmExit();
        }
        if (!intercepted) {
            super.onBackPressed();
        }
    }
}
