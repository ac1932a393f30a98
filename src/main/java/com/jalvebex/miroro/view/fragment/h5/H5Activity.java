/*
 * Reads the page options from the launching intent, shows them in an H5Fragment filling the
 * content area, and finishes when the fragment's close callback fires. Back goes to the fragment
 * first, which steps back in web history, and reaches the default handling only when the fragment
 * returns false.
 */
package com.jalvebex.miroro.view.fragment.h5;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.jalvebex.miroro.widget.cswebview.WebViewCallback;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

/**
 * A web page opened by Router2: extras "url", "title", "showTitleBar".
 */
public class H5Activity extends FragmentActivity {
    private H5Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H5Options options = new H5Options();
        options.url = getIntent().getStringExtra("url");
        options.title = getIntent().getStringExtra("title");
        options.showTitleBar = getIntent().getBooleanExtra("showTitleBar", true);
        fragment = H5Fragment.newInstance(options, new WebViewClientBuilder().setCallback(new WebViewCallback() {
            @Override
            public void onClose(Object extra) {
                finish();
            }
        }));
        // replace, not add, so a recreated activity swaps its restored fragment for the new one
        // instead of stacking two.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return fragment.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
