/*
 * Fills one two-column game video tile in the search results. It is like the plain double-video
 * tile but adds a content line with the item's name. The constructor looks up the cover, creator,
 * count and content views once. The adapter calls bindData for each position, and anything other
 * than a NavListItemVo is ignored.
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

public class GameDoubleVideoViewHolder extends CommonRecyclerViewAdapter.CommonViewHolder
{
    private FrescoThumbnailView cover;
    private TextView nickname;
    private DrawableResizeTextView hot;
    private final TextView content;

    public GameDoubleVideoViewHolder(View v, OnItemClickListener listener) {
        super(v, listener, null);

        cover = (FrescoThumbnailView) v.findViewById(R.id.iv_cover);
        nickname = (TextView) v.findViewById(R.id.tv_nickname);
        hot = (DrawableResizeTextView) v.findViewById(R.id.tv_hot);
        content = (TextView) v.findViewById(R.id.tv_content);
    }

    public void bindData(Object o) {
        if (o instanceof NavListItemVo) {
            NavListItemVo vo = (NavListItemVo) o;
            cover.loadImage(vo.cover, R.drawable.search_square_icon_default);

            // The name is set outside the meta check, so the content line is updated even when
            // meta is absent. The creator and count keep their previous text in that case.
            content.setText(vo.name);
            if (vo.meta != null) {
                nickname.setText(vo.meta.creator);
                hot.setText(AppUtils.formatCount(vo.meta.onlineCount));
            }
        }
    }
}
