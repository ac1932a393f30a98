/*
 * Renders one ad item either in a web container or as an image cover held at the aspect ratio
 * given to the constructor. initViews must run first. It resolves the views, wires both close
 * buttons to foodView.onAdClose, and records touch coordinates into the inherited downX, downY,
 * upX and upY fields. bindView then picks which container is visible. bindImage fills that
 * container, places the tag badge through layoutTag and shows at most one of the two close
 * buttons.
 */
package com.jalvebex.miroro.player.ui.food;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.widget.ItemTagView;

import tv.miroro.widget.res.ResourceUtils;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class RatioHolder extends BaseFoodHolder
{
    /**
     * Passed to the cover view's setAspectRatio once in initViews and fixed for the life of the
     * holder, so every item bound here gets the same ratio.
     */
    private final float aspectRatio;

	public RatioHolder(float aspectRatio) {
		this.aspectRatio = aspectRatio;
    }

	private FrameLayout holderLayout;
	private ImageView closeTopButton;
	private FrescoThumbnailView coverAdView;
	private FrescoThumbnailView borderView;
	private ItemTagView tagView;
	private ImageView closeButton;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	void initViews(FoodView foodLayout)
	{
		super.initViews(foodLayout);
		holderLayout = (FrameLayout) findView(R.id.fl_holder);
		closeTopButton = (ImageView) findView(R.id.iv_ad_close_top);
		closeTopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				foodView.onAdClose();
			}
		});
		coverAdView = (FrescoThumbnailView) findView(R.id.iv_cover_ad);
		borderView = (FrescoThumbnailView) findView(R.id.iv_frame_border);
		tagView = (ItemTagView) findView(R.id.iv_icon);
		closeButton = (ImageView) findView(R.id.iv_ad_close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				foodView.onAdClose();
			}
		});
		coverAdView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The listener only records coordinates, and returning false lets the view's
				// normal touch handling still run. ACTION_DOWN resets the up point to -999, so a
				// gesture that never reaches ACTION_UP, such as a cancelled one, leaves no release
				// point from an earlier tap.
				if(event.getActionMasked()== MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					downY = (int) event.getY();
					// no finger lifted yet for this touch
					upX = -999;
					upY = -999;
				} else if(event.getActionMasked()==MotionEvent.ACTION_UP) {
					upX = (int) event.getX();
					upY = (int) event.getY();
				}
				return false;
			}
		});
		coverAdView.setAspectRatio(aspectRatio);
	}

	@Override
	void bindView(ListItem item, LayoutInfo args)
	{
		setupHolder(item, holderLayout);
		// After this branch exactly one of the web container and the image cover is visible. For
		// web ads the border frame is hidden; for image ads it is left for bindImage to decide.
		if (isWebAd())
		{
			holderLayout.setVisibility(View.VISIBLE);
			coverAdView.setVisibility(View.GONE);
			// The border view is null-checked here and in bindImage, so this code also runs when
			// the layout has no view with that id.
			if (borderView != null) {
                borderView.setVisibility(View.GONE);
            }
		} else
		{
			holderLayout.setVisibility(View.GONE);
			coverAdView.setVisibility(View.VISIBLE);
		}
		// The web view is shown only after the branch above has made its container visible.
		if (isWebAd()) {
            showWebView();
        }
	}

	@Override
	void bindImage(ListItem item, boolean loadFirstFrame)
	{
		if (isWebAd())
		{
			// Without a web view nothing loads and the tag keeps its old placement, but the close
			// buttons below are still updated.
			if (getWebView() != null) {
                getWebView().loadUrl(item.mCover);
                layoutTag(item, R.id.fl_holder);
			}
		} else
		{
			coverAdView.setAnim(true);
			coverAdView.loadImage(item.mCover, ResourceUtils.getDefaultPlaceholder(), 0, 0);
			layoutTag(item, R.id.iv_cover_ad);
			if (borderView != null)
			{
				// An empty border image hides the frame, so a border shown for a previously bound
				// item does not carry over.
				if (AppUtils.isEmpty(item.borderImage))
				{
					borderView.setVisibility(View.GONE);
				} else
				{
					borderView.setVisibility(View.VISIBLE);
                    borderView.loadImage(item.borderImage, R.color.im_transparent, -1, -1);
				}
			}
		}
		// loadFirstFrame picks which close button may appear: the top one when true, the other one
		// when false. The unused button is always hidden, so at most one shows, and none shows
		// when mShowClose is false.
		if (loadFirstFrame)
		{
			closeTopButton.setVisibility(item.mShowClose ? View.VISIBLE : View.GONE);
			closeButton.setVisibility(View.GONE);
		} else
		{
			closeButton.setVisibility(item.mShowClose ? View.VISIBLE : View.GONE);
			closeTopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Positions the tag badge relative to anchorId, which is the visible container: fl_holder for
	 * web ads, iv_cover_ad for images. The tag's params are cast to RelativeLayout.LayoutParams,
	 * so the tag must sit in a RelativeLayout. The same params object is edited on every bind.
	 */
	private void layoutTag(ListItem item, @IdRes int anchorId)
	{
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
        if (item.mAdExtraInfo != null)
        {
            int r = DisplayUtils.dp2px(context, 2.0f);
            tagView.setCornerRadii(r, r, r, r);
            // Locations 1 to 4 put the tag at the top-left, top-right, bottom-right and
            // bottom-left. Any other code leaves the rules from the previous bind in place, though
            // the corner radii are still applied.
            switch (item.mAdExtraInfo.mDisplayTagLocation)
            {
            case 1:
                // The four rules are cleared first because the params persist between binds.
                // Without this, after case 3 had set ALIGN_BOTTOM, a switch to case 1 would keep
                // the tag pinned to the anchor's bottom as well. removeRule exists only from API
                // 17, so older devices skip the clearing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    params.removeRule(RelativeLayout.ALIGN_RIGHT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(DisplayUtils.dp2px(context, 8.0F), DisplayUtils.dp2px(context, 8.0F), 0, 0);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    params.removeRule(RelativeLayout.ALIGN_RIGHT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // If dp2px scales by a density of 2, this gives margins of 0 left, 16 px top and
                // 60 px right, so the tag sits 60 px in from the anchor's right edge.
                params.setMargins(0, DisplayUtils.dp2px(context, 8.0F), DisplayUtils.dp2px(context, 30.0F), 0);
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    params.removeRule(RelativeLayout.ALIGN_RIGHT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
                params.setMargins(0, 0, DisplayUtils.dp2px(context, 30.0F), 0);
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    params.removeRule(RelativeLayout.ALIGN_RIGHT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
                params.setMargins(DisplayUtils.dp2px(context, 8.0F), 0, 0, DisplayUtils.dp2px(context, 15.0F));
                break;
            }
        } else
        {
            // Without extra ad info, the tag falls back to the same top-left placement and 2 dp
            // corners as location 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                params.removeRule(RelativeLayout.ALIGN_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(DisplayUtils.dp2px(context, 8.0F), DisplayUtils.dp2px(context, 8.0F), 0, 0);

            int r = DisplayUtils.dp2px(context, 2.0f);
            tagView.setCornerRadii(r, r, r,r );
        }
        // The edited params are set back on the view so the rule changes take effect, and then the
        // tag content is bound.
        tagView.setLayoutParams(params);
        tagView.bindItem(item);
	}

	@Override
	int getLayoutId() {
 		return R.layout.view_ratio_holder_style;
	}
}
