package tv.miroro.basis.router.facade.business;

import android.app.Activity;

/**
 * Router component of the main app: the screens other modules open through the router.
 */
public interface Main {
    /**
     * Opens the recharge screen. query holds the "_fromView" / "_fromPos" pairs of the entry
     * ("_fromView=16&_fromPos=34"); it may be null.
     */
    void startRecharge(Activity activity, String query);
}
