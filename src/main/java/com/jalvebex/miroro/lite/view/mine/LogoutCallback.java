package com.jalvebex.miroro.lite.view.mine;

import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;

public class LogoutCallback extends DefaultKSHttpCallback {
    @Override
    public void onResultWithData(String api, String action, String jsonData) {

        LoginManager.getInstance().logout();
    }

    @Override
    public void onResultWithCode(String api, int code, String msg) {
    }
}
