/*
 * Pages are the ImageViews themselves: instantiateItem builds one, adds it to the container and
 * returns it as the page key, isViewFromObject matches a view to its key by identity, and
 * destroyItem removes that same view. The list is kept by reference, so edits to it reach the
 * pager only through notifyDataSetChanged.
 */
package com.jalvebex.miroro.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.AttachmentsVo;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;

import java.util.List;

/**
 * One page per attachment image of a timeline post; a tap on a page goes to the listener.
 */
public class TimelineImageAdapter extends PagerAdapter {
    private final Context context;
    private final List<AttachmentsVo> items;
    /**
     * Read when a page is tapped, not when it is built, so a listener set after pages exist still
     * gets their taps.
     */
    private OnItemClickListener listener;

    public TimelineImageAdapter(Context context, List<AttachmentsVo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AttachmentsVo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The attachment's url loads into the page, with the placeholder drawable shown until the
        // image arrives.
        ImageLoader.loadImage(imageView, items.get(position).url, R.drawable.image_placeholder);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the one captured when this page was built.
                    listener.onItemClick(v, position);
                }
            }
        });
        // Added at full size so each image fills the pager and FIT_CENTER scales it within that
        // area.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, as the list may have been replaced.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
