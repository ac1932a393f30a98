package com.jalvebex.miroro.account;

import com.jalvebex.miroro.lite.utils.AppUtils;

/**
 * The logged-in account.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * The uid of the logged-in user, "" when nobody is logged in.
     */
    public String getUid() {
        return AppUtils.isLoggedIn() ? String.valueOf(AppUtils.getLoginUid()) : "";
    }
}
