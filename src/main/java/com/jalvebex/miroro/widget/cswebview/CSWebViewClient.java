/*
 * Forwards each page start to the callback of the builder that CSWebView.setup assigns; with no
 * builder or no callback, only WebViewClient's own handling runs.
 */
package com.jalvebex.miroro.widget.cswebview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the builder's callback of each page the view starts.
 */
public class CSWebViewClient extends WebViewClient {
    WebViewClientBuilder builder;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (builder != null && builder.getCallback() != null) {
            builder.getCallback().onUrl(url);
        }
    }
}
