/*
 * Shows game categories in a four-column grid with section headers, plus a side index bar for
 * jumping between sections. onCreateView builds the views and asks the presenter for data. The
 * presenter answers through showState, showNavItems and showKeywords, and reports failures through
 * showError. The row binding, span lookup, click handler and index search all read the same
 * navItems list, which showNavItems refills in place. Tapping a game row passes that item to the
 * hosting activity.
 */
package com.jalvebex.miroro.lite.view.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.view.base.ErrorCodeMapper;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.SideIndexBar;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SearchCategoryMoreFragment extends BaseFragment<GameCategoryContract.GameCategoryPresenter> implements View.OnClickListener, GameCategoryContract.GameCategoryView, SideIndexBar.OnSelectIndexItemListener {

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private SideIndexBar sideIndexBar;
    private GridLayoutManager layoutManager;
    private BaseRecyclerAdapter<NavListItemVo> adapter;
    /**
     * The adapter and span lookup hold this list, so it is refilled in place rather than replaced.
     * Replacing it would leave them reading stale rows.
     */
    private List<NavListItemVo> navItems = new ArrayList<>();

    /**
     * Takes no arguments. The presenter must be constructed with this fragment before onCreateView
     * runs, because its constructor calls attach; otherwise the first load is skipped.
     */
    public static SearchCategoryMoreFragment newInstance(){
        SearchCategoryMoreFragment fragment = new SearchCategoryMoreFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.search_fragment_category_more, container, false);
        sideIndexBar = (SideIndexBar) contentView.findViewById(R.id.cp_side_index_bar);
        emptyView = (EmptyLoadingView) contentView.findViewById(R.id.empty_view);
        recyclerView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.recycler_view);
        sideIndexBar.setOnSelectIndexItemListener(this);
        // The whole list arrives in one response, so load more and pull to refresh are both turned
        // off.
        recyclerView.setHasMoreItems(false);
        recyclerView.init();
        recyclerView.setPullToRefreshEnabled(false);
        emptyView
            .setReloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button does nothing until a presenter has been attached.
                    if (null != presenter) {
                        presenter.loadNavList();
                    }
                }
            });
        layoutManager = new GridLayoutManager(getContext(), 4);
        // game items take one column, headers take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with rows [type 1 header, game, game, type 3 header, game]: each header
                // returns 4 and fills its own row, and each game returns 1, so the two games share
                // one row. Positions outside the list fall back to one column.
                if(position < 0 || position >= navItems.size()){
                    return 1;
                }else{
                    if(2 == navItems.get(position).type){
                        return 1;
                    }
                    return 4;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<NavListItemVo>(navItems, R.layout.search_item_category_more, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Only type 2 rows react to a tap. The cast requires the fragment to be hosted by
                // a SearchGameCategoryActivity.
                NavListItemVo item = navItems.get(position);
                if(null != item){
                    if(2 == item.type){
                        ((SearchGameCategoryActivity)getContext()).onGameSelected(item);
                    }
                }
            }
        }) {
            @Override
            public void convert(CommonViewHolder holder, NavListItemVo item) {
                if(item == null){
                    return;
                }
                // One layout serves every row. Type 2 shows the game block and hides the header
                // text; any other type shows only the header text.
                if(item.type == 2){
                    holder.setVisible(false,R.id.tv_header);
                    holder.setVisible(true,R.id.ll_content);
                    FrescoThumbnailView ivGameCover = (FrescoThumbnailView) holder.findView(R.id.iv_game_cover);
                    TextView tvLiveCount = (TextView) holder.findView(R.id.tv_live_count);
                    holder.setText2(R.id.tv_game_name, item.name);
                    ivGameCover.loadImage(item.cover, R.drawable.search_game_icon_default);
                    NavListItemMetaVo metaVo = item.meta;
                    if(null != metaVo){
                        // The live count appears only when it is positive. INVISIBLE keeps the
                        // view's space in the layout, unlike GONE.
                        if(metaVo.liveCount > 0){
                            tvLiveCount.setVisibility(View.VISIBLE);
                            tvLiveCount.setText(String.format(getResources().getString(R.string.str_live_count),
                                StringUtils.formatLiveCount(String.valueOf(metaVo.liveCount))));
                        }else{
                            tvLiveCount.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        tvLiveCount.setVisibility(View.INVISIBLE);
                    }
                }else {
                    holder.setVisible(false,R.id.ll_content);
                    holder.setVisible(true,R.id.tv_header);
                    TextView tvHeader = (TextView) holder.findView(R.id.tv_header);
                    tvHeader.setText(item.name);
                    // Type 1 marks a named candidate panel header and gets large white text. Every
                    // other header type, such as the type 3 letter headers, gets smaller
                    // translucent text.
                    if(item.type == 1){
                        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
                        tvHeader.setTextColor(getResources().getColor(R.color.white));
                    }else{
                        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        tvHeader.setTextColor(getResources().getColor(R.color.transparent_60_white));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Triggers the first load. The presenter reports loading and content states back through
        // showState.
        if(null != presenter){
            presenter.loadNavList();
        }
        return contentView;
    }

    @Override
    public boolean isAttached() {
        // The presenter can check this to know whether the fragment is still added to an activity.
        return isAdded();
    }

    @Override
    public void attach(GameCategoryContract.GameCategoryPresenter presenter2) {
        // Called from the presenter's constructor. This is what wires the two together.
        presenter = presenter2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showState(int state) {
        // 1: loading, 2: content shown, 3: retry
        switch (state){
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(3);
                break;
            // Other codes leave the views as they are. These include 6, sent by the presenter when
            // no lists arrive, and values from ErrorCodeMapper.toViewState.
            default:
                break;
        }
    }
    @Override
    public void showError(boolean isSilence, int error_code, String error_str) {
        // A true result means QueryParser has already dealt with the error, so nothing else is
        // shown.
        if (QueryParser.handleError(getActivity(), error_code, error_str, null)) {
            return;
        }
        // Silent errors change the screen state instead of showing a toast. With no network, the
        // fragment always shows the retry state 3, whatever the error code.
        if(isSilence){
            if (DisplayUtils.isNetworkAvailable()) {
                int statecode = ErrorCodeMapper.toViewState(error_code);
                showState(statecode);
            } else {
                showState(3);
            }
        }else{
            // The toast text prefers the no-network message. If the network is up and the server
            // gave no text, a generic message is used.
            if (!DisplayUtils.isNetworkAvailable()) {
                error_str = getResources().getString(R.string.s_no_available_network);
            } else if (AppUtils.isEmpty(error_str)) {
                error_str = getResources().getString(R.string.str_errpr_pop);
            }
            ToastUtil.showText(error_str);
        }
    }

    @Override
    public void showNavItems(List<NavListItemVo> items) {
        // Copies the presenter's list into navItems so the adapter keeps its own backing list,
        // then redraws every row.
        navItems.clear();
        navItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showKeywords(ArrayList<String> keywords) {
        // Guards against a call that arrives before onCreateView has created the index bar.
        if(null != sideIndexBar){
            sideIndexBar.setIndexItems(keywords);
        }
    }

    @Override
    public void onSelectIndexItem(String keyword) {
        // With no rows or an empty keyword, the list does not scroll.
        if(navItems.isEmpty() || TextUtils.isEmpty(keyword)){
            return;
        }

        // Scans linearly for the first row whose meta.indexName equals the keyword exactly, case
        // included. Letter headers share the meta of their first game, so picking "B" lands on the
        // "B" header just above that game. Candidate rows come first in the list, so a candidate
        // entry with the same index name wins.
        int positionOfItem = -1;
        int i = 0;
        for (int count = navItems.size(); i < count; i++) {
            NavListItemVo item = navItems.get(i);
            if(null == item){
                continue;
            }
            NavListItemMetaVo metaVo = item.meta;
            if(null != metaVo && TextUtils.equals(keyword, metaVo.indexName)){
                positionOfItem = i;
                break;
            }

        }
        if(positionOfItem != -1){
            if(null != layoutManager){
                // An offset of 0 puts the matched row at the top of the grid, not just somewhere
                // on screen.
                layoutManager.scrollToPositionWithOffset(positionOfItem,0);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
