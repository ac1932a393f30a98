/*
 * Shows a large ad, sized from the screen width, either as an image cover or, for web ads, inside
 * a frame holder that hosts a web view, with a corner tag and a close button. bindView finds the
 * views and wires close, click and touch handling. The touch listener stores press and release
 * positions, and the click listener passes them to hostView.onAdClick. bindData sizes the ad and
 * picks which view is visible; bindAd then loads the content into that view and places the tag.
 * bindData must run before bindAd, because bindAd reuses the cover size that bindData stores.
 */
package com.jalvebex.miroro.player.ui.food;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.ad.AdManager;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.widget.ItemTagView;

import tv.miroro.widget.res.PlaceholderRes;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class HomeAdItemHolder extends FoodItemHolder {
    private FrameLayout holderLayout;
    private FrescoThumbnailView coverView;
    private ItemTagView tagView;
    private ImageView closeButton;
    /**
     * Cover size set by bindData from the screen width and read by bindAd when it loads the image.
     */
    private int coverWidth;
    private int coverHeight;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void bindView(FoodView contentView) {
        super.bindView(contentView);
        holderLayout = (FrameLayout) findView(R.id.fl_holder);
        coverView = (FrescoThumbnailView) findView(R.id.iv_ad);
        tagView = (ItemTagView) findView(R.id.iv_icon);
        closeButton = (ImageView) findView(tv.miroro.hermes.R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostView.onAdClose();
            }
        });

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostView.onAdClick(downX, downY, upX, upY);
            }
        });
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                }
                return false;
            }
        });
    }

    @Override
    void bindData(ListItem listItem, LayoutInfo data) {
        setupHolder(listItem, holderLayout);
        Point screenSize = DisplayUtils.getScreenSize(context);
        // On a 1080px wide screen this gives a width of 864, a cover height of 1080 * 1066 / 720 =
        // 1599 and a show height of 1080 * 800 / 720 = 1200.
        coverWidth = (int) (screenSize.x * 0.8);
        // sizes are given relative to a 720px wide screen
        coverHeight = screenSize.x * 1066 / 720;
        int showHeight = screenSize.x * 800 / 720;
        if (isWebAd()) {
            holderLayout.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
            layoutAdView(listItem, data, screenSize, showHeight, holderLayout);
            attachWebView();
        } else {
            holderLayout.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
            layoutAdView(listItem, data, screenSize, showHeight, coverView);
        }
    }

    private void layoutAdView(ListItem listItem, LayoutInfo data, Point screenSize, int showHeight, View adView) {
        // When loadAd returns 0 the view gets a fixed 3:4 box instead, such as 864 by 1152 on a
        // 1080px screen. The local height only feeds these params; the field keeps the value
        // bindData set. The cast requires the ad view's parent to be a RelativeLayout.
        if (AdManager.getInstance().loadAd(listItem, adView, coverWidth, coverHeight, showHeight) == 0) {
            coverWidth = (int) (screenSize.x * 0.8);
            int coverHeight = coverWidth * 4 / 3;
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            coverParams.width = coverWidth;
            coverParams.height = coverHeight;
            adView.setLayoutParams(coverParams);
        }
    }

    /**
     * Moves the tag to one of four corners chosen by mDisplayTagLocation: left and top edges align
     * with the parent, right and bottom edges with the view idRes. With no extra info, or any
     * other location value, the current params are kept, and the tag is bound to the item either
     * way.
     */
    private void applyTagPosition(ListItem listItem, @IdRes int idRes) {
        if (listItem.mAdExtraInfo != null) {
            RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
            switch (listItem.mAdExtraInfo.mDisplayTagLocation) {
                case 1: // top left
                    // removeRule exists only from API 17, so on older versions any rules added by
                    // an earlier binding stay in place.
                    if (Build.VERSION.SDK_INT >= 17) {
                        tagParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        tagParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    tagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tagParams.setMargins(DisplayUtils.dpToPx(context, 10f), 0, 0, 0);
                    break;
                case 2: // top right
                    if (Build.VERSION.SDK_INT >= 17) {
                        tagParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        tagParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    // The right edge lines up with the target view, and the right margin pulls the
                    // tag 10dp in from it.
                    tagParams.addRule(RelativeLayout.ALIGN_RIGHT, idRes);
                    tagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tagParams.setMargins(0, 0, DisplayUtils.dpToPx(context, 10f), 0);
                    break;
                case 3: // bottom right
                    if (Build.VERSION.SDK_INT >= 17) {
                        tagParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        tagParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    tagParams.addRule(RelativeLayout.ALIGN_RIGHT, idRes);
                    tagParams.addRule(RelativeLayout.ALIGN_BOTTOM, idRes);
                    tagParams.setMargins(0, 0, DisplayUtils.dpToPx(context, 10f), 0);
                    break;
                case 4: // bottom left
                    if (Build.VERSION.SDK_INT >= 17) {
                        tagParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        tagParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    tagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tagParams.addRule(RelativeLayout.ALIGN_BOTTOM, idRes);
                    // Bottom left also gets a 15dp bottom margin, lifting the tag above the
                    // target's lower edge.
                    tagParams.setMargins(DisplayUtils.dpToPx(context, 10f), 0, 0, DisplayUtils.dpToPx(context, 15f));
                    break;
            }
            tagView.setLayoutParams(tagParams);
        }

        tagView.bindItem(listItem);
    }

    @Override
    void bindAd(ListItem item, boolean declareTop) {
        if (isWebAd()) {
            // With no web view, nothing loads and the tag is not repositioned, though the tag is
            // still bound below.
            if (getWebView() != null) {
                // For web ads, mCover is loaded as a page address rather than as an image.
                getWebView().loadUrl(item.mCover);
                applyTagPosition(item, R.id.fl_holder);
            }
        } else {
            applyTagPosition(item, R.id.iv_ad);
            coverView.setAnim(true);
            // Decodes the image at the size bindData stored in the fields.
            coverView.loadImage(item.mCover, PlaceholderRes.getDefault(), coverWidth, coverHeight);
        }
        tagView.bindItem(item);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_home_ad_style;
    }
}
