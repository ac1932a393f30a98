package tv.miroro.basis.router;

import android.app.Activity;

import com.jalvebex.miroro.router.Router2;

import tv.miroro.basis.router.facade.business.Main;

/**
 * The app's Main component: opens its screens for other modules, by the same routes the app
 * itself uses.
 */
class MainComponent implements Main {

    /**
     * The recharge screen (PayActivity), as the side menu's recharge entry opens it.
     */
    @Override
    public void startRecharge(Activity activity, String query) {
        Router2.openRecharge(activity, query);
    }
}
