package com.jalvebex.miroro.widget.cswebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvebex.miroro.constants.JSInterface;

/**
 * Configures a web view for the app's pages.
 */
public class CSWebView {

    /**
     * JavaScript and DOM storage on; the builder's JS bridge (when set) is added as
     * window.miroro and reports to the builder's callback.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static void setup(WebView webView, Context context, CSWebViewClient client, WebViewClientBuilder builder) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        client.builder = builder;
        webView.setWebViewClient(client);
        JSInterface jsInterface = builder.getJsInterface();
        if (jsInterface != null) {
            jsInterface.setCallback(builder.getCallback());
            webView.addJavascriptInterface(jsInterface, JSInterface.NAME);
        }
    }
}
