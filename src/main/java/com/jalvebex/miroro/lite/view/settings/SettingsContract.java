/*
 * Pairs the settings view and presenter interfaces. The presenter receives the view and passes
 * itself back through setPresenter. The view exposes isActivityGone so that asynchronous results
 * can skip updating a closing screen.
 */
package com.jalvebex.miroro.lite.view.settings;

import android.content.Context;
import android.view.View;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;

interface SettingsContract {

    interface SettingsView extends Presenter<SettingsPresenterApi> {

        boolean isActivityGone();

        void showCacheSize(int cacheSize);

        void finishActivity();
    }

    interface SettingsPresenterApi extends Lifecycle {

        void openAbout(Context context);

        void logout(View view);

        void setBgPlayAllowed(boolean allowed);

        void openDiagnose(Context context);

        void setHardDecodeAllowed(boolean allowed);

        void clearCache();

        void openPrivacy(Context context);

        void setWlanOnlyAllowed(boolean allowed);

        /**
         * Returns megabytes rounded to two decimals. The implementation reads folder sizes, so the
         * fragment calls it off the main thread.
         */
        Float getCacheSize();

        void openPush(Context context);
    }
}
