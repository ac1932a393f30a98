/*
 * A singleton that chains the login, other-way (RegisterDialog) and reset-password dialogs on the
 * current top activity. Each dialog field is non-null only while that dialog is open, which blocks
 * a second copy. When a dialog is dismissed its field is cleared first, and then its getResult
 * value picks the next dialog; results with no follow-up clear the saved phone. It also holds the
 * preference helpers for logout and for the saved phone that prefills the forms.
 */
package com.jalvebex.miroro.lite.view.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.event.AccountEvent;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;

import tv.miroro.zues.event.EventBus;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    /*package*/ static final int MODE_LOGIN_PASSWORD = 3;
    /*package*/ static final int MODE_LOGIN_CODE = 4;
    /*package*/ static final int MODE_LOGIN_RESET_PASSWORD = 2;
    /*package*/ static final int MODE_OTHER_WAY = 1;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private LoginManager() {
    }

    /**
     * Non-null while the login dialog is shown; its dismiss listener resets it.
     */
    @Nullable
    private LoginDialog loginDialog = null;
    @Nullable
    private RegisterDialog otherLoginDialog = null;
    @Nullable
    private ResetPasswordDialog resetPasswordDialog = null;

    public void showLogin() {
        showLoginDialog(LoginManager.MODE_LOGIN_PASSWORD);
    }

    /**
     * Returns early when a login dialog is already open. Otherwise it logs out first, which drops
     * the stored login data and token even when there is no top activity and nothing is shown.
     */
    public void showLoginDialog(int mode) {
        if (null != loginDialog) {
            return;
        }

        logout();
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (null == activity) {
            return;
        }
        loginDialog = new LoginDialog(activity);
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared before routing, so a follow-up dialog can open login again later.
                loginDialog = null;
                if (dialog instanceof LoginDialog) {
                    LoginDialog loginDialog = (LoginDialog) dialog;
                    final int result = loginDialog.getResult();
                    // Example: result 1 opens the other-way dialog and 2 opens reset password.
                    // Results 3 and 4, and the close button's 0, clear the saved phone.
                    if (result == LoginManager.MODE_OTHER_WAY) {
                        // 其它方式登录
                        showOtherLoginDialog();
                    } else if (result == LoginManager.MODE_LOGIN_RESET_PASSWORD) {
                        // 重置密码
                        showResetPasswordDialog();
                    } else {
                        clearSavedPhone();
                    }
                }
            }
        });
        loginDialog.showWithMode(mode);
    }

    public void showOtherLoginDialog() {
        if (null != otherLoginDialog) {
            return;
        }

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (null == activity) {
            return;
        }
        otherLoginDialog = new RegisterDialog(activity);
        otherLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                otherLoginDialog = null;
                if (dialog instanceof RegisterDialog) {
                    RegisterDialog registerDialog = (RegisterDialog) dialog;
                    int result = registerDialog.getResult();
                    // Only the code or password modes reopen login, in that same mode; any other
                    // result clears the saved phone.
                    if (result == MODE_LOGIN_CODE || result == MODE_LOGIN_PASSWORD) {
                        showLoginDialog(result);
                    } else {
                        clearSavedPhone();
                    }
                }
            }
        });
        otherLoginDialog.show();
    }

    /**
     * Reached from the login dialog's dismiss. A password-mode result reopens login in password
     * mode, and anything else clears the saved phone.
     */
    private void showResetPasswordDialog() {
        if (null != resetPasswordDialog) {
            return;
        }
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (null == activity) {
            return;
        }

        resetPasswordDialog = new ResetPasswordDialog(activity);
        resetPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetPasswordDialog = null;
                if (dialog instanceof ResetPasswordDialog) {
                    final int result = ((ResetPasswordDialog) dialog).getResult();
                    if (result == MODE_LOGIN_PASSWORD) {
                        showLoginDialog(result);
                    } else {
                        clearSavedPhone();
                    }
                }
            }
        });
        resetPasswordDialog.show();
    }

    public boolean isLoggedIn() {
        return AppUtils.isLoggedIn();
    }

    /**
     * Removes the login data and token written by LoginCallback in one commit. It then posts the
     * account event and reports "-1" as the push registration id.
     */
    public void logout() {
        KvPreferences.getDefault()
                .remove2("DISK_CACHE_KEY_LOGIN")
                .remove2("token")
                .commit2();
        EventBus.post(new AccountEvent(2));
        AppUtils.reportJPushRegistration("-1");
    }

    public void savePhone(String phone) {
        KvPreferences.getDefault().put("DISK_CACHE_KEY_PHONE", phone).commit2();
    }

    public void clearSavedPhone() {
        KvPreferences.getDefault().remove2("DISK_CACHE_KEY_PHONE").commit2();
    }

    public String getSavedPhone() {
        // Returns an empty string when no phone is saved, which bindViews treats as nothing to
        // prefill.
        return KvPreferences.getDefault().getStringOr("DISK_CACHE_KEY_PHONE", "");
    }
}
