/*
 * Routes the FoodItemHolder hooks to the names subclasses implement: bindView(host) goes to
 * initViews, bindData to bindView(item, info), bindAd to bindImage with declareTop as
 * loadFirstFrame, and showWebView to attachWebView.
 */
package com.jalvebex.miroro.player.ui.food;

import com.jalvebex.miroro.constants.ListItem;

/**
 * FoodItemHolder under the names the ratio, resize, room and small ad holders use.
 */
abstract class BaseFoodHolder extends FoodItemHolder {
    FoodView foodView;

    void initViews(FoodView foodView) {
        // Inflates through the parent first, so the layout is in the host before foodView is set.
        super.bindView(foodView);
        this.foodView = foodView;
    }

    @Override
    void bindView(FoodView host) {
        initViews(host);
    }

    abstract void bindView(ListItem item, LayoutInfo info);

    @Override
    void bindData(ListItem item, LayoutInfo info) {
        bindView(item, info);
    }

    abstract void bindImage(ListItem item, boolean loadFirstFrame);

    @Override
    void bindAd(ListItem item, boolean declareTop) {
        bindImage(item, declareTop);
    }

    void showWebView() {
        attachWebView();
    }
}
