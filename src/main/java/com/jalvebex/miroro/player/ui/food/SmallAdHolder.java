/*
 * Renders a compact ad strip 44 dp tall, either in a web container or as an image cover. initViews
 * wires the close button to foodView.onAdClose and records touch points. bindView asks
 * AdManager.loadSmallAd for the ad width, sizes the food view around that width and makes it
 * visible. bindImage loads the content, binds the tag and toggles the close button.
 */
package com.jalvebex.miroro.player.ui.food;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvebex.miroro.ad.AdManager;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.widget.ItemTagView;

import tv.miroro.widget.res.ResourceUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SmallAdHolder extends BaseFoodHolder
{
    private FrameLayout holderLayout;

    private FrescoThumbnailView coverView;
    private ItemTagView tagView;
    private ImageView closeButton;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    void initViews(FoodView foodLayout)
    {
        super.initViews(foodLayout);
        holderLayout = (FrameLayout) findView(R.id.fl_holder);
        tagView = (ItemTagView) findView(R.id.iv_icon);
        closeButton = (ImageView) findView(R.id.iv_ad_close);
        coverView = (FrescoThumbnailView) findView(R.id.iv_cover_ad);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                foodView.onAdClose();
            }
        });
        // Records the press and release points for the click listener set in bindView. -999 marks
        // a press that has no release yet, and returning false leaves click handling intact.
        coverView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    upX = -999;
                    upY = -999;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP)
                {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                }
                return false;
            }
        });
    }

    @Override
    void bindView(ListItem item, LayoutInfo args)
    {
        setupHolder(item, holderLayout);
        int width;
        if (isWebAd())
        {
            holderLayout.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
            width = fitTagSize(item, holderLayout);
            showWebView();
        } else
        {
            holderLayout.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
            width = fitTagSize(item, coverView);
            // Image ads get this click listener on every bind. setOnClickListener replaces the
            // previous listener, so repeated binds do not stack them.
            coverView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    foodView.onAdClick(downX, downY, upX, upY);
                }
            });
        }
        // The food view is made 20 dp wider than the ad width. For example, at 3 px per dp, a 132
        // px fallback width gives 132 + 60 = 192 px wide by 132 px tall.
        ViewGroup.LayoutParams p = foodView.getLayoutParams();
        p.width = width + DisplayUtils.dp2px(context, 20.0F);
        p.height = DisplayUtils.dp2px(context, 44.0F);
        foodView.setLayoutParams(p);
        foodView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes 44, 110 and 44 dp to loadSmallAd and returns its result as the ad width. A result of
     * 0 makes the view a 44 dp square and returns 44 dp instead, so a zero width never reaches the
     * caller.
     */
    private int fitTagSize(ListItem item, View view)
    {
        int ret = AdManager.getInstance().loadSmallAd(item, view,
                DisplayUtils.dp2px(context, 44.0F),
                DisplayUtils.dp2px(context, 110.0F),
                DisplayUtils.dp2px(context, 44.0F));
        if (ret == 0)
        {
            ViewGroup.LayoutParams p1 = view.getLayoutParams();
            p1.width = DisplayUtils.dp2px(context, 44.0F);
            p1.height = DisplayUtils.dp2px(context, 44.0F);
            view.setLayoutParams(p1);
            ret = DisplayUtils.dp2px(context, 44.0F);
        }
        return ret;
    }

    @Override
    void bindImage(ListItem item, boolean loadFirstFrame)
    {
        if (isWebAd())
        {
            // For web ads the tag is not repositioned here. Only the bindItem call below updates
            // it.
            if (getWebView() != null) {
                getWebView().loadUrl(item.mCover);
            }
        } else
        {
            coverView.setAnim(true);
            coverView.loadImage(item.mCover, ResourceUtils.getDefaultPlaceholder(), 0, 0);
        }
        tagView.bindItem(item);
        // INVISIBLE rather than GONE keeps the close button's space in the layout, so hiding it
        // does not move the other children.
        closeButton.setVisibility(item.mShowClose ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    int getLayoutId()
    {
        return R.layout.view_small_ad;
    }
}
