/*
 * createView reads H5Options from the arguments, inflates the layout and applies title, bar
 * visibility and background; initView, which BaseFragment runs after it, wires the web view
 * through CSWebView.setup with the builder, adds title and refresh listeners and loads the URL.
 * The title bar's back button calls the builder's callback, and hardware back walks web history
 * through handleKeyDown.
 */
package com.jalvebex.miroro.view.fragment.h5;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvebex.miroro.constants.JSInterface;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.MyWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebViewClient;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

/**
 * Shows the page of its H5Options; the page's close request goes to the builder's callback.
 */
public class H5Fragment extends BaseFragment {
    private H5Options options;
    /**
     * Passed only through newInstance, not through the arguments, so when it is null createView
     * puts in an empty builder whose callback the back button then finds null.
     */
    private WebViewClientBuilder builder;
    private H5TitleListener titleListener;
    private MyWebView webView;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;

    public interface H5TitleListener {
        void onTitleChanged(String title);
    }

    public static H5Fragment newInstance(H5Options options, WebViewClientBuilder builder) {
        H5Fragment fragment = new H5Fragment();
        Bundle args = new Bundle();
        args.putSerializable("options", options);
        fragment.setArguments(args);
        fragment.builder = builder;
        return fragment;
    }

    public void setTitleListener(H5TitleListener listener) {
        this.titleListener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or options give the defaults of a new H5Options, so later code never
        // reads options as null.
        options = args != null ? (H5Options) args.getSerializable("options") : null;
        if (options == null) {
            options = new H5Options();
        }
        if (builder == null) {
            builder = new WebViewClientBuilder();
        }
        View view = inflater.inflate(R.layout.fragment_h5, container, false);
        titleView = view.findViewById(R.id.h5_title);
        webView = view.findViewById(R.id.h5_web_view);
        refreshLayout = view.findViewById(R.id.h5_refresh);
        view.findViewById(R.id.h5_title_bar).setVisibility(options.showTitleBar ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.h5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.getCallback() != null) {
                    builder.getCallback().onClose(null);
                }
            }
        });
        // A null or empty title leaves the view to be filled from the page's own title in
        // onReceivedTitle.
        titleView.setText(options.title);
        if (options.transparentBackground) {
            view.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    @Override
    protected void initView() {
        // A JSInterface is added only when scripts are wanted and the builder has none, so one a
        // caller set is kept.
        if (options.supportJs && builder.getJsInterface() == null) {
            builder.setJsInterface(new JSInterface(mContext));
        }
        CSWebView.setup(webView, mContext, new CSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the pull-to-refresh spinner after every finished load, reloads from
                // onRefresh included.
                refreshLayout.setRefreshing(false);
            }
        }, builder);
        // Called after setup, so options.supportJs decides JavaScript whatever setup set.
        webView.getSettings().setJavaScriptEnabled(options.supportJs);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(options.title)) {
                    titleView.setText(title);
                }
                // The listener hears every page title, even when options.title is what the bar
                // shows.
                if (titleListener != null) {
                    titleListener.onTitleChanged(title);
                }
            }
        });
        // The swipe gesture is off unless enableRefresh; the listener is attached either way.
        refreshLayout.setEnabled(options.enableRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        if (!TextUtils.isEmpty(options.url)) {
            webView.loadUrl(options.url);
        }
    }

    /**
     * Back goes back in the page's history first.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // webView is null once the view is destroyed; then false lets the activity handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Destroyed before super and set to null so handleKeyDown stops using it.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
