/*
 * Hosts the settings screen. On creation it reuses the settings fragment already in the content
 * container, as happens after recreation, or adds a new one. It then builds a presenter that hands
 * itself to that fragment. Touch events reach the fragment before normal dispatch.
 */
package com.jalvebex.miroro.lite.view.settings;

import android.os.Bundle;
import android.view.MotionEvent;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.utils.FragmentUtils;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;

public class SettingsActivity extends BaseActivity {

    private SettingsFragment settingsFragment = null;
    private SettingsPresenter presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        StatusBarUtil.setup(this);

        // Looking the fragment up first stops a recreated activity from stacking a second copy in
        // the container. The presenter is still rebuilt each time, so a restored fragment gets a
        // fresh one.
        settingsFragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_content);
        if (null == settingsFragment) {
            settingsFragment = SettingsFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), settingsFragment, R.id.fl_content);
        }
        presenter = new SettingsPresenter(settingsFragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isConsume = false;
        if (settingsFragment != null) {
            isConsume = settingsFragment.dispatchTouchEvent(ev);
        }
        // A true result from the fragment ends handling here; otherwise the event goes through the
        // usual activity dispatch.
        return isConsume ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
