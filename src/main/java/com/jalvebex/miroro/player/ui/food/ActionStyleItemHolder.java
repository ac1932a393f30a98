/*
 * Binds an ad in the normal layout but always hides its small text strip. A web ad is shown in the
 * frame holder through the attached web view. Any other ad is shown in the cover image, whose
 * click passes the recorded touch positions to hostView.onAdClick.
 */
package com.jalvebex.miroro.player.ui.food;

import android.view.View;

import com.jalvebex.miroro.constants.ListItem;

public class ActionStyleItemHolder extends NormalStyleItemHolder {
    @Override
    void bindData(ListItem listItem, LayoutInfo data) {
        setupHolder(listItem, holderLayout);
        smallAdLayout.setVisibility(View.GONE);

        if (isWebAd()) {
            coverAdView.setVisibility(View.GONE);
            holderLayout.setVisibility(View.VISIBLE);
            attachWebView();
        } else {
            coverAdView.setVisibility(View.VISIBLE);
            holderLayout.setVisibility(View.GONE);
            coverAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostView.onAdClick(downX, downY, upX, upY);
                }
            });
        }
    }
}
