/*
 * Forwards the full response body of a successful request to its own AppUpdater's checkForUpdate;
 * result-code callbacks do nothing.
 */
package com.jalvebex.miroro.lite.view.main.callback;

import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.view.main.danmu2.AppUpdater;

public class RoomMessageCallback extends DefaultKSHttpCallback {
    private AppUpdater messageHandler;

    public RoomMessageCallback() {
        super();
        // Each callback creates its own handler, so no handler state is shared between instances.
        messageHandler = new AppUpdater();
    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        messageHandler.checkForUpdate(responseBodyString);
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {

    }
}
