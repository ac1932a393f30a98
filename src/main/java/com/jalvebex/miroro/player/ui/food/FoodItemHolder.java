package com.jalvebex.miroro.player.ui.food;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalvebex.miroro.constants.JSInterface;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.widget.MyWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebViewClient;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

/**
 * One ad style inside a FoodView: bindView inflates its layout into the host, bindData sizes it
 * for the item, bindAd loads the ad. Web ads (advert type 7) show their page in the holder layout.
 */
abstract class FoodItemHolder {
    FoodView hostView;
    Context context;
    int downX;
    int downY;
    int upX;
    int upY;
    private ListItem item;
    private FrameLayout holderLayout;
    private WebView webView;

    void bindView(FoodView host) {
        hostView = host;
        context = host.getContext();
        host.removeAllViews();
        LayoutInflater.from(context).inflate(getLayoutId(), host, true);
    }

    View findView(@IdRes int id) {
        return hostView.findViewById(id);
    }

    abstract void bindData(ListItem item, LayoutInfo info);

    abstract void bindAd(ListItem item, boolean declareTop);

    abstract int getLayoutId();

    void setupHolder(ListItem item, FrameLayout holderLayout) {
        this.item = item;
        this.holderLayout = holderLayout;
    }

    boolean isWebAd() {
        return item != null && item.mAdExtraInfo != null && item.mAdExtraInfo.mAdvertType == 7;
    }

    /**
     * Puts a web view for the page into the holder layout; bindAd loads it.
     */
    void attachWebView() {
        if (webView != null || holderLayout == null) {
            return;
        }
        MyWebView view = new MyWebView(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        CSWebView.setup(view, context, new CSWebViewClient(), new WebViewClientBuilder().setJsInterface(new JSInterface(context)));
        holderLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView = view;
    }

    WebView getWebView() {
        return webView;
    }
}
