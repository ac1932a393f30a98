/*
 * Wraps a web page for the bet flow. newInstance packs the route key, URL and title into
 * arguments, onCreate reads the key and URL back, and initView embeds an H5Fragment that loads
 * that URL. When the page asks to close, this fragment posts BetRouteEvent(2, -1), which the
 * entrance fragment treats as a pop of its top page.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.player.ui.bet.event.BetRouteEvent;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.h5.H5Fragment;
import com.jalvebex.miroro.view.fragment.h5.H5Options;
import com.jalvebex.miroro.widget.cswebview.WebViewCallback;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

import tv.miroro.zues.event.EventBus;

public class BetH5Fragment extends BaseFragment {

    private String url;
    /**
     * Defaults to 2 when the arguments are missing or lack a type.
     */
    private int type = 2;

    public static BetH5Fragment newInstance(int type, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("url", url);
        bundle.putString("title", title);

        BetH5Fragment fragment = new BetH5Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 2);
            // A missing url argument becomes an empty string rather than null.
            url = args.getString("url", "");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bet_h5, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        // The page runs with JavaScript on, a transparent background, no title bar and refresh
        // disabled.
        H5Options options = new H5Options();
        options.supportJs = true;
        options.transparentBackground = true;
        options.showTitleBar = false;
        options.enableRefresh = false;
        options.url = url;

        H5Fragment fragment = H5Fragment.newInstance(options, new WebViewClientBuilder().setCallback(new WebViewCallback() {
            @Override
            public void onClose(Object acitonInfo) {
                super.onClose(acitonInfo);
                // Closing from inside the page leaves the bet stack through the event bus rather
                // than by changing fragments directly.
                EventBus.post(new BetRouteEvent(2, -1));
            }
        }));

        getChildFragmentManager().beginTransaction()
                .add(R.id.bet_h5_container, fragment)
                .show(fragment)
                .commitAllowingStateLoss();

    }
}
