/*
 * Handles a successful login response. It stores the raw response under "DISK_CACHE_KEY_LOGIN",
 * parses it into a UserFullVo and saves its token. It then tags crash reports and the push
 * registration with the user id, refreshes points and posts the account and message events. Error
 * reporting is left to subclasses, since onResultWithCode does nothing here.
 */
package com.jalvebex.miroro.lite.view.mine;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.UserFullVo;
import com.jalvebex.miroro.lite.crash.CrashReporter;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import tv.miroro.zues.event.EventBus;
import com.jalvebex.miroro.lite.event.AccountEvent;
import com.jalvebex.miroro.event.bus.model.MessageEvent;

public class LoginCallback extends DefaultKSHttpCallback {
    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        // Written before parsing, so the raw data is stored even when parsing fails.
        KvPreferences.getDefault().put("DISK_CACHE_KEY_LOGIN", data).commit2();

        UserFullVo full = null;
        try {
            full = com.alibaba.fastjson.JSON.parseObject(data, UserFullVo.class);
        } catch (Exception e) {
            AppLogger.logThrowable("LoginHttpCallback", "LoginHttpCallback parse", e);
        }
        // A parse failure is routed to onResultWithCode with code -1, so a subclass such as
        // LoginDialog's callback reports it like a server error.
        if (null == full) {
            this.onResultWithCode(responseBodyString, -1, "parse User Error");
            return;
        }

        if (null != full.user) {
            CrashReporter.setUserId(full.user.uid);
        }
        if (null != full.user) {
            AppUtils.reportJPushRegistration(String.valueOf(full.user.uid));
        }
        // LoginManager.logout removes both this key and the login key.
        KvPreferences.getDefault().put("token", full.token).commit2();
        ToastUtil.showResText(R.string.mine_login_callback_success);
        AppUtils.refreshUserPoint();
        EventBus.post(new AccountEvent(1));
        EventBus.post(new MessageEvent(0, true));
    }

    /**
     * Empty here; subclasses override it to report errors.
     */
    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {
    }
}
