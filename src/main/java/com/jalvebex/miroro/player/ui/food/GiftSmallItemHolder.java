/*
 * Shows an ad as one cover image whose height comes from the LayoutInfo given to bindData.
 * bindView must run first, because it finds the cover that bindData and bindAd use. It also wires
 * a touch listener that stores press and release positions in inherited fields, and a click
 * listener that passes them to hostView.onAdClick. bindAd loads the item's cover picture into the
 * same view.
 */
package com.jalvebex.miroro.player.ui.food;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;

import tv.miroro.widget.res.PlaceholderRes;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class GiftSmallItemHolder extends FoodItemHolder {
    private FrescoThumbnailView coverAdView;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void bindView(FoodView foodView) {
        super.bindView(foodView);
        coverAdView = (FrescoThumbnailView) findView(R.id.iv_cover_ad);
        coverAdView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // -999 marks that no release position has been recorded yet
                    upX = -999;
                    upY = -999;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                }
                return false;
            }
        });

        coverAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostView.onAdClick(downX, downY, upX, upY);
            }
        });
    }

    @Override
    void bindData(ListItem listItem, LayoutInfo data) {
        // Without layout info the cover keeps the height it already has.
        if (data == null) {
            return;
        }

        int height = data.height;
        ViewGroup.LayoutParams coverParams = coverAdView.getLayoutParams();
        // Only the height is changed; the width stays as the layout defines it.
        coverParams.height = height;
        coverAdView.setLayoutParams(coverParams);
    }

    @Override
    void bindAd(ListItem item, boolean declareTop) {
        coverAdView.setAnim(true);
        coverAdView.loadImage(item.mCover, PlaceholderRes.getDefault(), 0, 0, 1);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_gift_small_style;
    }
}
