/*
 * Hosts one web view that shows an H5Event's page inside this frame. showItem creates the view on
 * first use, with a JS bridge whose close callback hides the container. It then sizes the view
 * through update and loads the page. The event and orientation are kept so update can be called
 * again when the container's size changes. Back reaches the page only through handleKeyDown, and
 * hiding keeps the web view for the next event.
 */
package com.jalvebex.miroro.player.ui.h5;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.jalvebex.miroro.constants.H5Positon;
import com.jalvebex.miroro.constants.JSInterface;
import com.jalvebex.miroro.player.ui.h5.model.H5Event;
import com.jalvebex.miroro.widget.MyWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebViewClient;
import com.jalvebex.miroro.widget.cswebview.WebViewCallback;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

/**
 * Shows an H5Event's page over the room, at the bottom, sized by the event's position for the
 * orientation (percent of this container) or over all of it. The page closes itself through the
 * JS bridge, or back closes it when it is cancelable.
 */
public class H5Container extends FrameLayout {
    /**
     * Created by the first showItem and reused for every later event.
     */
    private MyWebView webView;
    private H5Event event;
    private int orientation;

    public H5Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * orientation 1 is landscape, 2 portrait.
     */
    public void showItem(int orientation, H5Event event) {
        this.event = event;
        this.orientation = orientation;
        if (webView == null) {
            webView = new MyWebView(getContext());
            webView.setBackgroundColor(Color.TRANSPARENT);
            WebViewClientBuilder builder = new WebViewClientBuilder()
                    .setJsInterface(new JSInterface(getContext()))
                    .setView(this)
                    .setCallback(new WebViewCallback() {
                        @Override
                        public void onClose(Object extra) {
                            hide();
                        }
                    });
            CSWebView.setup(webView, getContext(), new CSWebViewClient(), builder);
            addView(webView);
        }
        update();
        webView.loadUrl(event.url);
        setVisibility(VISIBLE);
    }

    /**
     * Sizes the page again for the container's current size.
     */
    public void update() {
        if (webView == null || event == null) {
            return;
        }
        H5Positon position = orientation == 1 ? event.landscapePosition : event.portraitPosition;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Before layout the width is 0, so the view keeps filling the container; call update again
        // once it is sized. Example: in a 1080x1920 container with mHeight 40 and mWidth 0, the
        // height is 1920*40/100 = 768. An mAspectRadio of 150 then gives min(1080, 768*150/100 =
        // 1152) = 1080 wide. Integer maths truncates.
        if (event.fullScreen != 1 && position != null && getWidth() > 0) {
            if (position.mHeight > 0) {
                params.height = getHeight() * position.mHeight / 100;
            }
            if (position.mWidth > 0) {
                params.width = getWidth() * position.mWidth / 100;
            } else if (position.mAspectRadio > 0 && params.height > 0) {
                params.width = Math.min(getWidth(), params.height * position.mAspectRadio / 100);
            }
        }
        webView.setLayoutParams(params);
    }

    public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returns true only when it used the back key: the container is visible, an event is held
        // and cancelable is not 0. Otherwise the caller handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE && event != null && event.cancelable != 0) {
            hide();
            return true;
        }
        return false;
    }

    private void hide() {
        setVisibility(GONE);
        if (webView != null) {
            // A blank page replaces the old one, and the web view stays for reuse.
            webView.loadUrl("about:blank");
        }
    }
}
