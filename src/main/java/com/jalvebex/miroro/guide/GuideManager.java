package com.jalvebex.miroro.guide;

import com.jalvebex.miroro.lite.utils.AppUtils;

/**
 * Decides who gets the first-use hints.
 */
public class GuideManager {
    private static final GuideManager INSTANCE = new GuideManager();

    public static GuideManager getInstance() {
        return INSTANCE;
    }

    /**
     * A user who has not logged in yet counts as new.
     */
    public boolean isNewUser() {
        return !AppUtils.isLoggedIn();
    }
}
