/*
 * Renders an in-room ad whose box is computed from the screen size and orientation, shown either
 * in a web container or in an image view. initViews wires the close button to foodView.onAdClose
 * and the ad view's click to foodView.onAdClick, passing the touch points its touch listener
 * recorded. bindView stores the computed width and height in fields, then sizeAdView asks
 * AdManager to load the ad into the visible view. bindImage reads those fields, so it must run
 * after bindView.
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

import tv.miroro.widget.res.ResourceUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class RoomAdHolder extends BaseFoodHolder
{
	/**
	 * Shared by bindView, sizeAdView and bindImage. sizeAdView may overwrite it with a fallback
	 * width, which bindImage then uses.
	 */
	private int adWidth;
	private int adHeight;
	private FrameLayout holderLayout;
	private ImageView closeButton;
	private FrescoThumbnailView adView;
	private ItemTagView tagView;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	void initViews(FoodView foodLayout)
	{
		super.initViews(foodLayout);
		holderLayout = (FrameLayout) findView(R.id.fl_holder);
		adView = (FrescoThumbnailView) findView(R.id.iv_ad);
		tagView = (ItemTagView) findView(R.id.iv_icon);
		// This close button id comes from the hermes module's R class, not this app's.
		closeButton = (ImageView) findView(tv.miroro.hermes.R.id.iv_close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				foodView.onAdClose();
			}
		});
		// The click reports the coordinates captured by the touch listener below. That listener
		// runs before the view's own click handling, so ACTION_UP is recorded before onClick
		// fires. Here the up point is not reset on press.
		adView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				foodView.onAdClick(downX, downY, upX, upY);
			}
		});
		adView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					downX = (int) event.getX();
					downY = (int) event.getY();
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

		Point point = DisplayUtils.getScreenSize(context);
		adWidth = (int) (point.x * 0.8);
		adHeight = point.x * 1066 / 720;

		int maxHeight;
		// args.portrait is read without a null check, so bindView needs a non-null LayoutInfo.
		// Landscape at 1920x1080: the width is (int)(1080*0.625) = 675, then *4/3 = 900; the
		// height is 1920*600/1280 = 900 and the max height 675.
		if(!args.portrait)
		{
			adWidth = (int) (point.y * 0.625) * 4 / 3;
			adHeight = point.x * 600 / 1280;
			maxHeight = point.x * 450 / 1280;
		} else
		{
			adWidth = (int) (point.x * 0.83);
			adHeight = point.x * 600 / 720;
			maxHeight = point.x * 450 / 720;
		}

		if (isWebAd())
		{
			holderLayout.setVisibility(View.VISIBLE);
			adView.setVisibility(View.GONE);
			sizeAdView(item, args, point, maxHeight, holderLayout);
			showWebView();
		} else
		{
			holderLayout.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
			sizeAdView(item, args, point, maxHeight, adView);
		}
	}

	/**
	 * Hands the computed box to AdManager.loadAd for the given view. On a return of 0 the view
	 * gets a fixed 4:3 box instead: a portrait width of 1080 gives (int)(1080*0.833) = 899 wide by
	 * 899*3/4 = 674 tall, and a landscape height of 1080 gives 900 wide by 675 tall. Params are
	 * cast to RelativeLayout.LayoutParams, so both holderLayout and adView must sit in a
	 * RelativeLayout. adHeight is not updated here, so bindImage pairs the new width with the
	 * earlier height.
	 */
	private void sizeAdView(ListItem item, LayoutInfo args, Point point, int maxHeight, View adView)
	{
		if (AdManager.getInstance().loadAd(item, adView, adWidth, adHeight, maxHeight) == 0)
		{
			adWidth = (int) (point.x * 0.8);
			int width;
			if (!args.portrait)
			{
				width = (int) (point.y * 0.625);
				adWidth = width * 4 / 3;
			} else
			{
				adWidth = (int) (point.x * 0.833);
				width = adWidth * 3 / 4;
			}

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) adView.getLayoutParams();
			p.width = adWidth;
			p.height = width;
			adView.setLayoutParams(p);
		}
	}

	private void layoutTag(ListItem item, @IdRes int anchorId)
	{
		// Uses the same four tag locations as the other holders, with 10 dp side margins. With no
		// extra info, or with any other code, the params stay as the previous bind set them.
		if (item.mAdExtraInfo != null)
		{
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
			switch (item.mAdExtraInfo.mDisplayTagLocation)
			{
			case 1:
				// Clearing first stops rules from an earlier location combining with the new ones.
				// removeRule needs API 17.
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
				p.setMargins(0, 0, DisplayUtils.dp2px(context, 10.0F), 0);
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
				p.setMargins(0, 0, DisplayUtils.dp2px(context, 10.0F), 0);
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
	void bindImage(ListItem item, boolean loadFirstFrame)
	{
		// layoutTag already binds the tag. The bindItem at the end repeats that and also covers a
		// null web view, where layoutTag is skipped.
		if (isWebAd())
		{
			if (getWebView() != null) {
                getWebView().loadUrl(item.mCover);
                layoutTag(item, R.id.fl_holder);
            }
		} else
		{
			layoutTag(item, R.id.iv_ad);
			adView.setAnim(true);
			// The image is requested at the adWidth and adHeight from bindView, as possibly
			// changed by sizeAdView.
			adView.loadImage(item.mCover, ResourceUtils.getDefaultPlaceholder(), adWidth, adHeight);
		}
        tagView.bindItem(item);
	}

	@Override
	int getLayoutId()
	{
		return R.layout.view_room_ad_style;
	}
}
