/*
 * Chooses between a small strip and a full-width cover from the LayoutInfo flags instead of the
 * display style. smallStyle gives the strip, one fifth of the screen width high, and loads a small
 * ad. Otherwise showAd decides whether the cover is sized through AdManager.loadAd and made
 * clickable. Web ads get their web view attached in every branch, and the host view is made
 * visible at the end.
 */
package com.jalvebex.miroro.player.ui.food;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.ad.AdManager;
import com.jalvebex.miroro.constants.ListItem;

import tv.miroro.zues.utils.DisplayUtils;

public class ResponsiveStyleItemHolder extends NormalStyleItemHolder {
    @Override
    void bindData(ListItem listItem, LayoutInfo data) {
        // Without layout info nothing changes, not even the host's visibility.
        if (data == null) {
            return;
        }

        setupHolder(listItem, holderLayout);

        // The strip branch hides the border whatever the ad type.
        if (data.smallStyle) {
            if (borderView != null) {
                borderView.setVisibility(View.GONE);
            }
            if (isWebAd()) {
                holderLayout.setVisibility(View.VISIBLE);
                smallAdLayout.setVisibility(View.GONE);
                coverAdView.setVisibility(View.GONE);
            } else {
                holderLayout.setVisibility(View.GONE);
                smallAdLayout.setVisibility(View.VISIBLE);
                coverAdView.setVisibility(View.VISIBLE);
            }

            Point screenSize = DisplayUtils.getScreenSize(context);
            int width = screenSize.x;
            // A 1080px wide screen gives a 1080 by 216 strip.
            int height = width / 5;
            ViewGroup.LayoutParams holderParams = hostView.getLayoutParams();
            holderParams.height = height;
            holderParams.width = width;
            hostView.setLayoutParams(holderParams);

            AdManager.getInstance().loadSmallAd(listItem, smallCoverView, screenSize.x / 5, screenSize.x / 5 * 360 / 144, screenSize.x / 5 * 144 / 144);

            // When showAd is false, no click listener is set in this bind.
            if (data.showAd) {
                if (isWebAd()) {
                    attachWebView();
                } else {
                    smallAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hostView.onAdClick(downX, downY, upX, upY);
                        }
                    });
                }
            } else if (isWebAd()) {
                attachWebView();
            }
        } else {
            if (isWebAd()) {
                holderLayout.setVisibility(View.VISIBLE);
                coverAdView.setVisibility(View.GONE);
                if (borderView != null) {
                    borderView.setVisibility(View.GONE);
                }
            } else {
                holderLayout.setVisibility(View.GONE);
                coverAdView.setVisibility(View.VISIBLE);
            }
            smallAdLayout.setVisibility(View.GONE);

            if (data.showAd) {
                Point screenSize = DisplayUtils.getScreenSize(context);
                int coverWidth = screenSize.x;
                // sizes are given relative to a 720px wide screen
                int coverHeight = (int) (coverWidth * data.coverHeight / 720);
                int showHeight = (int) (coverWidth * data.showHeight / 720);

                // When loadAd returns 0, the host falls back to a 2.5:1 box, such as 1080 by 432
                // on a 1080px screen.
                if (AdManager.getInstance().loadAd(listItem, hostView, coverWidth, coverHeight, showHeight) == 0) {
                    double radio = coverWidth / 2.5;
                    ViewGroup.LayoutParams params = hostView.getLayoutParams();
                    params.width = coverWidth;
                    params.height = (int) radio;
                    hostView.setLayoutParams(params);
                }
                if (isWebAd()) {
                    attachWebView();
                } else {
                    coverAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hostView.onAdClick(downX, downY, upX, upY);
                        }
                    });
                }
            } else if (isWebAd()) {
                attachWebView();
            }
        }

        // Reached on every bind with non-null data, whichever branch ran.
        hostView.setVisibility(View.VISIBLE);
    }
}
