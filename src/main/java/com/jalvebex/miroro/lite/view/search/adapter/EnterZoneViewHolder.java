/*
 * Shows one "enter zone" row in the search results: an icon, a name, a live-count line whose
 * trailing suffix is dimmed, and an enter button. bindData stores the bound item in a field, and
 * onClick reads that field later. So a click only acts once some NavListItemVo has been bound.
 * Tapping the enter button opens SearchGameCategoryActivity for that item, using whatever activity
 * is current.
 */
package com.jalvebex.miroro.lite.view.search.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.search.SearchGameCategoryActivity;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class EnterZoneViewHolder extends CommonRecyclerViewAdapter.CommonViewHolder implements View.OnClickListener
{

    private FrescoThumbnailView cover;
    private TextView name;
    private TextView countDesc;
    private TextView enterButton;
    /**
     * This is the item last bound, kept for onClick. It stays null until bindData receives a
     * NavListItemVo and is not cleared when other data arrives.
     */
    NavListItemVo item;

    public EnterZoneViewHolder(View v, OnItemClickListener listener) {
        super(v, listener, null);

        cover = (FrescoThumbnailView) v.findViewById(R.id.iv_avatar);
        name = (TextView) v.findViewById(R.id.tv_name);
        countDesc = (TextView) v.findViewById(R.id.tv_count_desc);
        enterButton = (TextView) v.findViewById(R.id.ib_enter);

        // Both the row and the button route to onClick, but only a click on the button does
        // anything there.
        v.setOnClickListener(this);
        enterButton.setOnClickListener(this);
    }

    public void bindData(Object o) {
        if (o instanceof NavListItemVo) {
            item = (NavListItemVo) o;

            name.setText(item.name);
            if (item.meta != null) {
                cover.loadImage(item.meta.icon, R.drawable.main_default_user_icon);
                String descFormat = AppUtils.getContext().getString(R.string.search_result_item_more_count_desc);
                // The format string receives liveCount. The resource is expected to end with the
                // text of the simple suffix string.
                String desc = String.format(descFormat, item.meta.liveCount);

                String descSuffix = AppUtils.getContext().getString(R.string.search_result_item_more_count_desc_simple);

                // Dim the trailing suffix of the description
                SpannableString ss = new SpannableString(desc);
                // The span covers the last descSuffix.length() characters. For a 12-character desc
                // and a 4-character suffix it colors indices 8 to 12. The suffix must not be
                // longer than desc, or the start index goes negative.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#99FFFFFF")), desc.length() - descSuffix.length(), desc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                countDesc.setText(ss);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before any NavListItemVo has been bound are ignored.
        if (item == null) {
            return;
        }
        if (v == enterButton) {
            // The current activity is both the launch context and the receiver of the result, with
            // request code 2, in its onActivityResult.
            Activity act = ActivityTracker.getInstance().getCurrentActivity();

            Intent intent = new Intent(act, SearchGameCategoryActivity.class);
            // The whole item goes in as the "nav_item" extra, so NavListItemVo travels as a
            // Parcelable or Serializable extra.
            intent.putExtra("nav_item", item);

            act.startActivityForResult(intent, 2);
        }

    }
}
