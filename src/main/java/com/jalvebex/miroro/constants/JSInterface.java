package com.jalvebex.miroro.constants;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.jalvebex.miroro.widget.cswebview.WebViewCallback;

/**
 * The object a page sees as window.miroro (CSWebView.setup adds it): close() asks the host to
 * close the page, postMessage(text) hands the host a message. Both reach the callback on the main
 * thread.
 */
public class JSInterface {
    public static final String NAME = "miroro";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebViewCallback callback;

    public JSInterface(Context context) {
        this.context = context;
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    @JavascriptInterface
    public void close(final String extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onClose(extra);
                }
            }
        });
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMessage(message);
                }
            }
        });
    }
}
