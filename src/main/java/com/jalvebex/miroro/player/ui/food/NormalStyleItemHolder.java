/*
 * Binds the standard ad card in one of three forms: a web ad in a frame holder, a full cover
 * image, or a small strip with a cover thumbnail, name and description. bindView finds the views
 * and wires the close buttons, plus touch listeners that record press and release positions for
 * hostView.onAdClick. bindData sizes the host view and chooses which form is visible, based on
 * display style "32" or on the result of AdManager.loadAd. bindAd then fills the visible form,
 * places the corner tag and shows one of the two close buttons. Subclasses reuse the protected
 * views with their own bindData.
 */
package com.jalvebex.miroro.player.ui.food;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.ad.AdManager;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.widget.ItemTagView;

import tv.miroro.widget.res.PlaceholderRes;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class NormalStyleItemHolder extends FoodItemHolder {
    /**
     * Protected so subclasses can show and hide the same views from their own bindData.
     */
    protected FrameLayout holderLayout;
    protected ImageView closeTopButton;
    protected TextView nameView;
    protected TextView descView;
    protected FrescoThumbnailView smallCoverView;
    protected LinearLayout smallAdLayout;
    protected FrescoThumbnailView coverAdView;
    /**
     * Every use of the border view is null-checked.
     */
    protected FrescoThumbnailView borderView;
    protected ItemTagView tagView;
    protected ImageView closeButton;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void bindView(FoodView foodView) {
        super.bindView(foodView);
        holderLayout = (FrameLayout) findView(R.id.fl_holder);

        closeTopButton = (ImageView) findView(R.id.iv_ad_close_top);
        nameView = (TextView) findView(R.id.tv_ad_name);
        descView = (TextView) findView(R.id.tv_ad_desc);
        smallCoverView = (FrescoThumbnailView) findView(R.id.iv_cover_ad_small);
        smallAdLayout = (LinearLayout) findView(R.id.ll_ad_small);

        closeTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostView.onAdClose();
            }
        });
        smallAdLayout.setOnTouchListener(new View.OnTouchListener() {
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

        coverAdView = (FrescoThumbnailView) findView(R.id.iv_cover_ad);
        borderView = (FrescoThumbnailView) findView(R.id.iv_frame_border);
        tagView = (ItemTagView) findView(R.id.iv_icon);

        // Tag corners are rounded by 2dp, converted to pixels for this screen.
        int radius = DisplayUtils.dpToPx(context, 2f);
        tagView.setCornerRadii(radius, radius, radius, radius);
        closeButton = (ImageView) findView(R.id.iv_ad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostView.onAdClose();
            }
        });

        coverAdView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    upX = -999;
                    upY = -999;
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
        // Display style "32" makes the host a full-width strip one fifth of the width high, for
        // example 1080 by 216 on a 1080px wide screen.
        if ("32".equals(listItem.mDisplayStyle)) {
            Point screenSize = DisplayUtils.getScreenSize(hostView.getContext());
            int width = screenSize.x;
            int height = width / 5;
            ViewGroup.LayoutParams holderParams = hostView.getLayoutParams();
            holderParams.height = height;
            holderParams.width = width;
            hostView.setLayoutParams(holderParams);

            if (borderView != null) {
                borderView.setVisibility(View.GONE);
            }
            // Web ads show only the frame holder. Other ads show both the cover and the strip, so
            // bindAd will fill the strip's text.
            if (isWebAd()) {
                smallAdLayout.setVisibility(View.GONE);
                coverAdView.setVisibility(View.GONE);
                holderLayout.setVisibility(View.VISIBLE);
            } else {
                holderLayout.setVisibility(View.GONE);
                coverAdView.setVisibility(View.VISIBLE);
                smallAdLayout.setVisibility(View.VISIBLE);

                smallAdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hostView.onAdClick(downX, downY, upX, upY);
                    }
                });
                // On a 1080px screen the strip thumbnail sizes are 216, 216 * 360 / 144 = 540, and
                // 216 * 144 / 144 = 216.
                AdManager.getInstance().loadSmallAd(listItem, smallCoverView, screenSize.x / 5, screenSize.x / 5 * 360 / 144, screenSize.x / 5 * 144 / 144);

            }
        } else {
            Point screenSize = DisplayUtils.getScreenSize(hostView.getContext());
            // The shorter screen side is used, so rotating the device does not change the card
            // size.
            int size = Math.min(screenSize.x, screenSize.y);
            int coverWidth = size;
            // sizes are given relative to a 720px wide screen
            int coverHeight = size * 144 / 720;
            int showHeight = size * 77 / 720;
            int height = coverWidth / 5;
            // The host is resized to width by width / 5 only when loadAd returns 0.
            if (AdManager.getInstance().loadAd(listItem, hostView, coverWidth, coverHeight, showHeight) == 0) {
                ViewGroup.LayoutParams params = hostView.getLayoutParams();
                params.width = coverWidth;
                params.height = height;
                hostView.setLayoutParams(params);
            }
            if (isWebAd()) {
                holderLayout.setVisibility(View.VISIBLE);
                coverAdView.setVisibility(View.GONE);
                smallAdLayout.setVisibility(View.GONE);
                attachWebView();
                if (borderView != null) {
                    borderView.setVisibility(View.GONE);
                }
            } else {
                holderLayout.setVisibility(View.GONE);
                coverAdView.setVisibility(View.VISIBLE);
                smallAdLayout.setVisibility(View.GONE);

                // The listener is set on each non-web bind and reports the coordinates recorded by
                // the cover's touch listener.
                coverAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hostView.onAdClick(downX, downY, upX, upY);
                    }
                });
            }
        }
    }

    @Override
    void bindAd(ListItem item, boolean declareTop) {
        if (isWebAd()) {
            // Without a web view nothing loads and the tag keeps its position, but the close
            // buttons below are still set.
            if (getWebView() != null) {
                getWebView().loadUrl(item.mCover);
                applyTagPosition(item, R.id.fl_holder);
            }
        } else {
            coverAdView.setAnim(true);
            coverAdView.loadImage(item.mCover, PlaceholderRes.getDefault(), 0, 0);
            if (borderView != null) {
                // An empty border address hides the frame; otherwise the frame loads over a
                // transparent placeholder.
                if (AppUtils.isEmpty(item.borderImage)) {
                    borderView.setVisibility(View.GONE);
                } else {
                    borderView.setVisibility(View.VISIBLE);
                    borderView.loadImage(item.borderImage, R.color.im_transparent, -1, -1);
                }
            }

            // Strip text and thumbnail are filled only if bindData made the strip visible, so
            // bindData must run first.
            if (smallAdLayout.getVisibility() == View.VISIBLE) {
                nameView.setText(item.mName);
                descView.setText(item.mDesc);
                smallCoverView.loadImage(item.mCover, PlaceholderRes.getDefault(), 0, 0);
            }
            applyTagPosition(item, R.id.iv_cover_ad);
        }

        // declareTop picks which close button may appear. The other button is hidden, and
        // mShowClose decides whether the chosen one shows.
        if (declareTop) {
            closeTopButton.setVisibility(item.mShowClose ? View.VISIBLE : View.GONE);
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(item.mShowClose ? View.VISIBLE : View.GONE);
            closeTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Positions the tag the same way as the home holder, but with 8dp insets and a 30dp right
     * inset. When the item has no extra info, the tag falls back to the top left. The params are
     * always reapplied and the item is bound once.
     */
    private void applyTagPosition(ListItem item, @IdRes int idRes) {
        RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
        if (item.mAdExtraInfo != null) {
            int radius = DisplayUtils.dpToPx(context, 2f);
            tagView.setCornerRadii(radius, radius, radius, radius);

            switch (item.mAdExtraInfo.mDisplayTagLocation) {
                case 1: // top left
                    // removeRule exists only from API 17; on older versions, rules left by a
                    // previous binding stay in place.
                    if (Build.VERSION.SDK_INT >= 17) {
                        tagParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        tagParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    tagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tagParams.setMargins(DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 8f), 0, 0);
                    break;
                case 2: // top right
                    if (Build.VERSION.SDK_INT >= 17) {
                        tagParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        tagParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        tagParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    tagParams.addRule(RelativeLayout.ALIGN_RIGHT, idRes);
                    tagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Top right sits 8dp below the top and 30dp left of the target's right edge.
                    tagParams.setMargins(0, DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 30f), 0);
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
                    // Bottom right aligns with the target's bottom edge and has no bottom margin.
                    tagParams.setMargins(0, 0, DisplayUtils.dpToPx(context, 30f), 0);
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
                    // Bottom left keeps the 8dp left inset and sits 15dp above the target's bottom
                    // edge.
                    tagParams.setMargins(DisplayUtils.dpToPx(context, 8f), 0, 0, DisplayUtils.dpToPx(context, 15f));
                    break;
            }
        } else {
            // With no extra info, the tag goes to the top left with the same 8dp insets as case 1.
            if (Build.VERSION.SDK_INT >= 17) {
                tagParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                tagParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                tagParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                tagParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            tagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tagParams.setMargins(DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 8f), 0, 0);

            int radius = DisplayUtils.dpToPx(context, 2f);
            tagView.setCornerRadii(radius, radius, radius, radius);
        }

        tagView.setLayoutParams(tagParams);
        tagView.bindItem(item);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_normal_style;
    }
}
