/*
 * Renders one ad item whose box is derived from the screen width and the design heights in
 * LayoutInfo, shown either in a web container or as an image cover. initViews wires both close
 * buttons to foodView.onAdClose and records touch points into the inherited fields. bindView picks
 * the visible container and hands the computed width and heights to AdManager.loadAd along with
 * the food view. bindImage loads the cover, places the tag badge and chooses which close button
 * may show.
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
import android.widget.RelativeLayout;

import com.jalvebex.miroro.ad.AdManager;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.widget.ItemTagView;

import tv.miroro.widget.res.ResourceUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class ResizeHolder extends BaseFoodHolder
{
	private ImageView closeTopButton;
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
		closeTopButton = (ImageView) findView(R.id.iv_ad_close_top);
		closeTopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				foodView.onAdClose();
			}
		});
		coverView = (FrescoThumbnailView) findView(R.id.iv_cover_ad);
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
		// Returning false keeps the view's own touch handling running. The up point is reset on
		// each press, so it reads -999 until the finger lifts.
		coverView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getActionMasked()== MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					downY = (int) event.getY();
					upX = -999;
					upY = -999;
				} else if(event.getActionMasked()==MotionEvent.ACTION_UP) {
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
		// A null LayoutInfo stops the whole bind: visibility, sizing and the web view stay as the
		// previous bind left them.
		if (args == null)
		{
			return;
		}
		setupHolder(item, holderLayout);
		if (isWebAd())
		{
			holderLayout.setVisibility(View.VISIBLE);
			coverView.setVisibility(View.GONE);
		} else
		{
			holderLayout.setVisibility(View.GONE);
			coverView.setVisibility(View.VISIBLE);
		}

		Point point = DisplayUtils.getScreenSize(context);
		// The ad width is the full screen width minus the horizontal margin, e.g. 1080 - 40 = 1040
		// px.
		int adWidth = point.x - args.horizontalMargin;
		// heights are given for a 720 px wide reference screen
		int adHeight = adWidth * args.designHeight / 720;
		// With designHeight 360 and designMaxHeight 540, a 1040 px width gives 1040*360/720 = 520
		// px and 1040*540/720 = 780 px. Multiplying before dividing keeps precision in integer
		// math.
		int maxHeight = adWidth * args.designMaxHeight / 720;
		// When loadAd returns 0, the food view is forced to the ad width and a 2.5:1 height, e.g.
		// 1040 / 2.5 = 416 px. Any other return value leaves the food view's params unchanged
		// here.
		if (AdManager.getInstance().loadAd(item, foodView, adWidth, adHeight, maxHeight) == 0)
		{
			ViewGroup.LayoutParams p = foodView.getLayoutParams();
			p.width = adWidth;
			p.height = (int) (adWidth / 2.5);
			foodView.setLayoutParams(p);
		}

		// The web view is shown only after the visibility switch and the loadAd call above.
		if (isWebAd())
		{
			showWebView();
		}
	}

	@Override
	void bindImage(ListItem item, boolean loadFirstFrame)
	{
		if (isWebAd())
		{
			// Without a web view nothing loads and the tag keeps its previous placement.
			if (getWebView() != null) {
					getWebView().loadUrl(item.mCover);
				layoutTag(item, R.id.fl_holder);
			}
		} else
		{
			coverView.setAnim(true);
			coverView.loadImage(item.mCover, ResourceUtils.getDefaultPlaceholder(), 0, 0);
			layoutTag(item, R.id.iv_cover_ad);
		}
		// At most one close button shows: the top one for the first frame, the other one
		// otherwise, and none when mShowClose is false.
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
	 * Layout params are touched only when extra ad info exists. With none, the tag keeps its
	 * previous placement, is only rebound, and gets no corner radii. Margins here are 10 dp at the
	 * sides and carry no top offset.
	 */
	private void layoutTag(ListItem item, @IdRes int anchorId)
	{
		if (item.mAdExtraInfo != null)
		{
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
			// Location codes relative to anchorId: 1 is top-left, 2 top-right, 3 bottom-right and
			// 4 bottom-left. Any other code reapplies the current params unchanged.
			switch (item.mAdExtraInfo.mDisplayTagLocation)
			{
			case 1:
				// The rules are cleared first because the params object carries over between
				// binds. removeRule needs API 17, so older devices keep the earlier rules
				// alongside the new ones.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					p.removeRule(RelativeLayout.ALIGN_RIGHT);
					p.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
					p.removeRule(RelativeLayout.ALIGN_BOTTOM);
					p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				p.setMargins(DisplayUtils.dp2px(context, 10.0F), 0, 0, 0);
				break;
			case 2:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					p.removeRule(RelativeLayout.ALIGN_RIGHT);
					p.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
					p.removeRule(RelativeLayout.ALIGN_BOTTOM);
					p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				p.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
				p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				p.setMargins(0, 0, DisplayUtils.dp2px(context, 30.0F), 0);
				break;
			case 3:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					p.removeRule(RelativeLayout.ALIGN_RIGHT);
					p.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
					p.removeRule(RelativeLayout.ALIGN_BOTTOM);
					p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				p.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
				p.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
				p.setMargins(0, 0, DisplayUtils.dp2px(context, 30.0F), 0);
				break;
			case 4:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					p.removeRule(RelativeLayout.ALIGN_RIGHT);
					p.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
					p.removeRule(RelativeLayout.ALIGN_BOTTOM);
					p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				p.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
				p.setMargins(DisplayUtils.dp2px(context, 10.0F), 0, 0, DisplayUtils.dp2px(context, 15.0F));
				break;
			}
			tagView.setLayoutParams(p);
		}
		tagView.bindItem(item);
	}

	@Override
	int getLayoutId()
	{
		return R.layout.view_resize_holder_style;
	}
}
