/*
 * Maps mixed search results onto five row layouts. getItemViewType classifies each item: a
 * NavListItemVo by its style value, a SearchPanelsVo by mType "HEADER". onCreateHolder inflates
 * the matching layout and holder, and onBindHolder picks the holder's own bindData by its concrete
 * class. Unknown items get type -1, which is rendered with the user-result layout. getColumnWidth
 * lets the layout give double-video tiles half the width and everything else the full width.
 */
package com.jalvebex.miroro.lite.view.search.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.SearchPanelsVo;

import java.util.List;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

public class SearchResultAdapter extends CommonRecyclerViewAdapter
{
    /**
     * The listener is also kept here because onCreateHolder passes it into every holder it
     * creates.
     */
    public SearchResultAdapter(List items, @LayoutRes int mLayoutRes, OnItemClickListener listener) {
        super(items, mLayoutRes, listener);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView creation is routed through onCreateHolder, so the view-type switch there is
        // the only place holders are built.
        return onCreateHolder(parent, viewType);
    }

    private OnItemClickListener listener;

    public static final int VIEW_TYPE_USER_RESULT = 0;
    public static final int VIEW_TYPE_DOUBLE_VIDEO = 1;
    public static final int VIEW_TYPE_ENTER_ZONE = 2;
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_GAME_DOUBLE_VIDEO = 4;

    @Override
    public int getItemViewType(int position) {
        if (position < 0) {
            return -1;
        }

        Object o = getItem(position);

        if (o instanceof NavListItemVo) {
            // String.valueOf makes the comparison work whatever type style has. For example, a
            // style of 31 becomes "31" and maps to VIEW_TYPE_DOUBLE_VIDEO. Any style outside 7, 1,
            // 3 and 31, including null ("null"), gives -1.
            String style = String.valueOf(((NavListItemVo) o).style);

            if (style.equals("7")) {
                return VIEW_TYPE_ENTER_ZONE;
            } else if (style.equals("1")) {
                return VIEW_TYPE_GAME_DOUBLE_VIDEO;
            } else if (style.equals("3")) {
                return VIEW_TYPE_USER_RESULT;
            } else if (style.equals("31")) {
                return VIEW_TYPE_DOUBLE_VIDEO;
            } else {
                return -1;
            }
        } else if (o instanceof SearchPanelsVo) {
            SearchPanelsVo vo = (SearchPanelsVo) o;
            if (vo.mType.equals("HEADER")) {
                return VIEW_TYPE_HEADER;
            } else {
                return -1;
            }
        }

        return -1;
    }

    @Override
    public CommonViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_USER_RESULT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_result_listitem, parent, false);
            return new UserResultViewHolder(itemView, listener);
        } else if (viewType == VIEW_TYPE_GAME_DOUBLE_VIDEO) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_activity_result_item_game_double_video, parent, false);
            return new GameDoubleVideoViewHolder(itemView, listener);
        } else if (viewType == VIEW_TYPE_DOUBLE_VIDEO) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_activity_result_item_double_video, parent, false);
            return new DoubleVideoViewHolder(itemView, listener);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_activity_result_item_header, parent, false);
            return new HeaderViewHolder(itemView, listener);
        } else if (viewType == VIEW_TYPE_ENTER_ZONE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_activity_result_item_enter_zone, parent, false);
            return new EnterZoneViewHolder(itemView, listener);
        }

        // This fallback covers -1 and any other unlisted type, so unrecognised items still get a
        // user-result row. That row's bindData returns early unless it gets a NavListItemVo with
        // meta.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_result_listitem, parent, false);
        return new UserResultViewHolder(itemView, listener);
    }

    /**
     * Left empty because all binding is done per holder class in onBindHolder.
     */
    @Override
    public void onBindItem(CommonViewHolder holder, Object o) {
    }

    @Override
    public void onBindHolder(CommonViewHolder holder, int position) {
        // Each holder class extends CommonViewHolder directly, so at most one branch matches. A
        // new holder type needs its own branch here, or it is never bound.
        if (holder instanceof DoubleVideoViewHolder) {
            ((DoubleVideoViewHolder) holder).bindData(getItem(position));
        } else if (holder instanceof UserResultViewHolder) {
            ((UserResultViewHolder) holder).bindData(getItem(position));
        } else if (holder instanceof GameDoubleVideoViewHolder) {
            ((GameDoubleVideoViewHolder) holder).bindData(getItem(position));
        } else if (holder instanceof EnterZoneViewHolder) {
            ((EnterZoneViewHolder) holder).bindData(getItem(position));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindData(getItem(position));
        }

    }

    /**
     * For the two double-video types this is integer division. A totalWidth of 1080 gives 540, and
     * 1081 also gives 540. Headers, enter-zone rows, user results and unknown types all take the
     * full width.
     */
    public static int getColumnWidth(int viewType, int totalWidth) {
        if (viewType == VIEW_TYPE_USER_RESULT) {
            return totalWidth;
        } else if (viewType == VIEW_TYPE_DOUBLE_VIDEO) {
            return totalWidth / 2;
        } else if (viewType == VIEW_TYPE_GAME_DOUBLE_VIDEO) {
            return totalWidth / 2;
        } else if (viewType == VIEW_TYPE_ENTER_ZONE) {
            return totalWidth;
        }

        return totalWidth;
    }
}
