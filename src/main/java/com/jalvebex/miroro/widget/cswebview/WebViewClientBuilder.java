/*
 * Holds the callback, JS bridge and host view that CSWebView.setup and CSWebViewClient read back
 * through the getters.
 */
package com.jalvebex.miroro.widget.cswebview;

import android.view.View;

import com.jalvebex.miroro.constants.JSInterface;

/**
 * The parts CSWebView.setup joins to a web view: the callback, the JS bridge and the host view.
 */
public class WebViewClientBuilder {
    private WebViewCallback callback;
    private JSInterface jsInterface;
    private View view;

    /**
     * Each setter returns this, so calls chain. Any part may stay null: setup then adds no JS
     * bridge, and the client skips onUrl when there is no callback.
     */
    public WebViewClientBuilder setCallback(WebViewCallback callback) {
        this.callback = callback;
        return this;
    }

    public WebViewClientBuilder setJsInterface(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
        return this;
    }

    public WebViewClientBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public WebViewCallback getCallback() {
        return callback;
    }

    public JSInterface getJsInterface() {
        return jsInterface;
    }

    public View getView() {
        return view;
    }
}
