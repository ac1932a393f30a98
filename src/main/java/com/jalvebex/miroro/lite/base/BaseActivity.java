package com.jalvebex.miroro.lite.base;

import android.support.v7.app.AppCompatActivity;

import com.jalvebex.miroro.lite.analytics.TalkingDataHelper;

/**
 * Base of every screen: page visits go to TalkingData.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        TalkingDataHelper.onPause(this);
        super.onPause();
    }

    /**
     * Called by a subclass once its content views are built; nothing to do here.
     */
    protected void onViewsReady() {
    }

    /**
     * Whether this screen runs the update check when it is created.
     */
    protected boolean shouldCheckUpdate() {
        return true;
    }
}
