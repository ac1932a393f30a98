/*
 * Clears the local login state through LoginManager.logout when the server reports a successful
 * logout; error responses are ignored.
 */
package com.jalvebex.miroro.lite.view.mine;

import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;

public class LogoutCallback extends DefaultKSHttpCallback {
    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {

        LoginManager.getInstance().logout();
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {
    }
}
