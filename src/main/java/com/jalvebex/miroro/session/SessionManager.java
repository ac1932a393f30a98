/*
 * A single shared instance whose isLoggedIn asks AppUtils for the login state.
 */
package com.jalvebex.miroro.session;

import com.jalvebex.miroro.lite.utils.AppUtils;

/**
 * The login session.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return AppUtils.isLoggedIn();
    }
}
