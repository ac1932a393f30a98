/*
 * Fills one two-column video tile in the search results from a NavListItemVo. The constructor
 * looks up the cover, creator and count views once, and the adapter calls bindData each time the
 * holder is bound to a position. Any other type of object is ignored.
 */
package com.jalvebex.miroro.lite.view.search.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.AppUtils;

import tv.miroro.record.common.widget.textview.DrawableResizeTextView;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class DoubleVideoViewHolder extends CommonRecyclerViewAdapter.CommonViewHolder
{
    private FrescoThumbnailView cover;
    private TextView nickname;
    private DrawableResizeTextView hot;

    public DoubleVideoViewHolder(View v, OnItemClickListener listener) {
        super(v, listener, null);

        cover = (FrescoThumbnailView) v.findViewById(R.id.iv_cover);
        nickname = (TextView) v.findViewById(R.id.tv_nickname);
        hot = (DrawableResizeTextView) v.findViewById(R.id.tv_hot);
    }

    public void bindData(Object o) {
        if (o instanceof NavListItemVo) {
            NavListItemVo vo = (NavListItemVo) o;
            cover.loadImage(vo.cover, R.drawable.search_square_icon_default);
            // With no meta, the creator name and the count are not touched, so a recycled holder
            // keeps whatever text it showed for its previous item.
            if (vo.meta != null) {
                nickname.setText(vo.meta.creator);
                // formatCount turns the raw online count into display text; the exact format comes
                // from that helper.
                hot.setText(AppUtils.formatCount(vo.meta.onlineCount));
            }
        }
    }
}
