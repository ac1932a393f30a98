package com.jalvebex.miroro.widget.cswebview;

/**
 * What a web page asks of its host: to close (onClose), a message (onMessage), and each page it
 * starts loading (onUrl). Override what is needed.
 */
public class WebViewCallback {

    public void onClose(Object extra) {
    }

    public void onMessage(String message) {
    }

    public void onUrl(String url) {
    }
}
