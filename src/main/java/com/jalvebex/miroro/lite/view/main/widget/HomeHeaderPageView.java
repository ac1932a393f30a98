/*
 * Shows a square, swipeable carousel of images loaded from URLs, with a row of indicator views
 * that tracks the current page. setImageUrls replaces the adapter's URL list and calls
 * notifyDataSetChanged, which rebuilds the indicators through a data set observer; page changes
 * then move the selected indicator. The inner adapter keeps a map from position to page view and a
 * queue of recycled image views. Pages that leave the pager are cleared and queued, and obtainView
 * reuses them before creating new ones.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.home.HeaderClickListener;
import com.jalvebex.miroro.lite.view.home.HomeCallbacks;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 首页头部轮播图
 *
 */
public class HomeHeaderPageView extends RelativeLayout {
	private ViewPager headerPager;
	private LinearLayout indicatorLayout;
	
	private HeaderPagerAdapter adapter;

    public HomeHeaderPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initView();
    }

    public HomeHeaderPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initView();
    }
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.home_view_header_page,this,true);
		headerPager = (ViewPager) findViewById(R.id.vp_header);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_indicator);
		adapter = new HeaderPagerAdapter();
		// The observer rebuilds the whole indicator row on every notifyDataSetChanged, so the
		// number of indicators always follows getCount.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				updateIndicators();
			}
		});
		headerPager.setAdapter(adapter);
		// Only onPageSelected matters here: it moves the selected state to the indicator with the
		// same index as the page.
		headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});
	}
	
	private void updateIndicators(){
		// Indicators are recreated rather than reused, so an empty URL list leaves the row empty.
		indicatorLayout.removeAllViews();
		int pageCount = adapter.getCount();
		int currentItem = headerPager.getCurrentItem();
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		for (int i = 0; i < pageCount; i++) {
			View indicatorView = layoutInflater.inflate(R.layout.home_view_header_page_indicator,indicatorLayout,false);
			// The selected indicator comes from the pager's current item at the moment of the
			// change, not from a stored index.
			indicatorView.setSelected(currentItem == i);
			indicatorLayout.addView(indicatorView);
		}
	}
	
	private void selectIndicator(int index){
		int indicatorCount = indicatorLayout.getChildCount();
		for (int i = 0;i < indicatorCount;i++){
			View child = indicatorLayout.getChildAt(i);
			child.setSelected(i == index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec only affects this first provisional size; both dimensions are then
		// measured from the measured width alone.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// square: height follows the measured width
		int baseMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(baseMeasureSpec, baseMeasureSpec);
	}

	public void setImageUrls(List<String> imageUrls){
		// Clearing itemViews first makes getItemPosition report POSITION_NONE for every page that
		// is still shown, so notifyDataSetChanged forces the pager to destroy and rebuild them
		// all.
		adapter.imageUrls.clear();
		adapter.itemViews.clear();
		if (!AppUtils.isEmpty(imageUrls)){
			adapter.imageUrls.addAll(imageUrls);
		}
		adapter.notifyDataSetChanged();
		// Moves the pager back to the first image without animation; if that changes the page,
		// onPageSelected marks indicator 0 as selected.
		headerPager.setCurrentItem(0,false);
	}

	private class HeaderPagerAdapter extends PagerAdapter{
		private List<String> imageUrls = new ArrayList<>();
		/**
		 * Maps each instantiated position to its page view; getItemPosition treats any view
		 * missing from here as stale.
		 */
		private SparseArrayCompat<Object> itemViews = new SparseArrayCompat<>();
		/**
		 * Views parked here have already had their image cleared by recycleView and are taken back
		 * out by obtainView.
		 */
		private Queue<GlideImageView> recycledViews = new LinkedBlockingQueue<>();
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, final int position) {
			final String imageUrl = imageUrls.get(position);
			
			GlideImageView imageView = obtainView();
			imageView.loadImage(imageUrl);
			container.addView(imageView);
			// The click callback receives the adapter's live URL list together with the position
			// captured when the page was built. It does nothing if no header listener is
			// registered.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					HeaderClickListener carouselClick = HomeCallbacks.getHeaderClickListener();
					if (carouselClick != null) {
						carouselClick.onHeaderClick(HomeHeaderPageView.this, imageUrls, position);
					}
				}
			});
			itemViews.put(position,imageView);
			return imageView;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
			// Only GlideImageView pages are recycled and dropped from itemViews; any other object
			// is just removed from the container.
			if (object instanceof GlideImageView){
				recycleView((GlideImageView)object);
				itemViews.remove(position);
			}
		}

		private GlideImageView obtainView(){
			GlideImageView imageView = null;
			if (!recycledViews.isEmpty()){
				imageView = recycledViews.poll();
			}
			// A new view gets center-crop scaling and full-size layout params; recycled views keep
			// the settings they were created with.
			if (imageView == null){
				imageView = new GlideImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			}
			return imageView;
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// A view still in itemViews keeps the pager's default answer (unchanged). A view
			// removed by setImageUrls returns POSITION_NONE so it is rebuilt.
			int index = itemViews.indexOfValue(object);
			if (index < 0){
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		private void recycleView(GlideImageView imageView){
			ImageLoader.clearImage(imageView);
			recycledViews.offer(imageView);
		}
	}
}
