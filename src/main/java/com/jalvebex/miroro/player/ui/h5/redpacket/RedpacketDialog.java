/*
 * Shows a red packet's web page full screen in a dialog. newInstance stores the page's url and
 * name as fragment arguments. When the view is ready they become options for an H5Fragment placed
 * in the dialog's layout, and that fragment's close callback dismisses the dialog.
 */
package com.jalvebex.miroro.player.ui.h5.redpacket;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.ConfigDetail;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.view.base.BaseDialogFragment;
import com.jalvebex.miroro.view.fragment.h5.H5Fragment;
import com.jalvebex.miroro.view.fragment.h5.H5Options;
import com.jalvebex.miroro.widget.cswebview.WebViewCallback;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

/**
 * A red packet's page in a dialog; the page's close request dismisses it.
 */
public class RedpacketDialog extends BaseDialogFragment {

    public static RedpacketDialog newInstance(ConfigDetail detail) {
        RedpacketDialog dialog = new RedpacketDialog();
        Bundle args = new Bundle();
        // Arguments are used rather than fields so the url and title are still there when the
        // system recreates the dialog.
        args.putString("url", detail.mUrl);
        args.putString("title", detail.mName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_redpacket, container, false);
    }

    @Override
    public void onViewReady(View view) {
        Bundle args = getArguments();
        H5Options options = new H5Options();
        options.url = args != null ? args.getString("url") : null;
        options.title = args != null ? args.getString("title") : null;
        options.transparentBackground = true;
        options.showTitleBar = false;
        H5Fragment fragment = H5Fragment.newInstance(options, new WebViewClientBuilder().setCallback(new WebViewCallback() {
            @Override
            public void onClose(Object extra) {
                dismissAllowingStateLoss();
            }
        }));
        // replace keeps a single page in fl_redpacket. The state-loss commit avoids an exception
        // if the dialog's state was already saved.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_redpacket, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart so the size applies once the dialog is shown.
        setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
