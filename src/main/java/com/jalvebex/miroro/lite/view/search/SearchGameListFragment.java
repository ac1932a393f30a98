/*
 * Shows the games of one category as a two-column paged grid with pull to refresh and load more,
 * and returns the tapped game to the hosting activity. The category item arrives through the
 * fragment arguments or setNavItem. Every load goes through loadGames, which passes the item's
 * target key and the paging flags to the presenter. The presenter answers through showState,
 * showItems and showError. showItems fills the items list that both the adapter and the span
 * lookup read.
 */
package com.jalvebex.miroro.lite.view.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.view.base.ErrorCodeMapper;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SearchGameListFragment extends BaseFragment<SearchGameContract.Presenter> implements View.OnClickListener, SearchGameContract.View2 {

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;
    private GridLayoutManager layoutManager;
    private BaseRecyclerAdapter<NavListItemVo> adapter;
    /**
     * Shared with the adapter and the span lookup. It is changed in place and never replaced.
     */
    private List<NavListItemVo> items = new ArrayList<>();
    /**
     * The category whose targetKey is sent on every load. While it is null, loadGames does
     * nothing.
     */
    private NavListItemVo navItem;
    /**
     * Compared with item.style in convert. Only 1 gets the rectangle layout; any other value, 31
     * included, gets the square layout.
     */
    public static int STYLE_RECTANGLE = 1;
    public static int STYLE_SQUARE = 31;

    /**
     * A null item sets no arguments, so navItem stays null until setNavItem is called.
     */
    public static SearchGameListFragment newInstance(NavListItemVo item) {
        SearchGameListFragment gameListFragment = new SearchGameListFragment();
        if (null != item) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("nav_item", item);
            gameListFragment.setArguments(bundle);
        }
        return gameListFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, in onCreate, which runs before the first load in
        // onCreateView.
        Bundle bundle = getArguments();
        if (null != bundle) {
            navItem = bundle.getParcelable("nav_item");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.search_fragment_category_game, container, false);
        emptyLoadingView = (EmptyLoadingView) contentView.findViewById(R.id.empty_view);
        recyclerView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.recycler_view);
        emptyLoadingView
            .setReloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry and pull to refresh both request the first page again with the refresh
                    // flag set, so the presenter does not show the full-screen loading state.
                    loadGames(false,true);
                }
            });
        recyclerView.init();
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                loadGames(false,true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Asks for the next page, which the presenter fetches from its stored breakpoint.
                loadGames(true,false);
            }
        });
        layoutManager = new GridLayoutManager(getContext(), 2);
        // headers, footers and out-of-range positions take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if ((recyclerView.isHeaderPosition(position))
                    || (recyclerView.isFooterPosition(position))) {
                    return 2;
                }
                // Example with one header view: adapter position 1 maps to item index 0 and takes
                // one column, so two games share each row.
                position -= recyclerView.getHeaderViewCount();
                if (position >= 0 && position < items.size()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<NavListItemVo>(items, R.layout.search_item_game_category, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Positions past the end of items, such as a footer, are ignored.
                if(position < items.size()){
                    NavListItemVo item = items.get(position);
                    FragmentActivity activity = getActivity();
                    // The tapped game is handed back only when the host is a
                    // SearchGameCategoryActivity. Any other host ignores the tap.
                    if(activity instanceof SearchGameCategoryActivity){
                        ((SearchGameCategoryActivity)activity).finishWithNavItem(item);
                    }
                }
            }
        }) {
            @Override
            public void convert(CommonViewHolder holder, NavListItemVo item) {
                if(item == null){
                    return;
                }
                FrescoThumbnailView ivLargerCover = (FrescoThumbnailView) holder.findView(R.id.iv_rectangle);
                FrescoThumbnailView ivSmallerCorver = (FrescoThumbnailView) holder.findView(R.id.iv_square);
                GlideImageView ivRightCornerIcon = (GlideImageView) holder.findView(R.id.iv_right_corner_icon);
                GlideImageView ivRightCornerIcon1 = (GlideImageView) holder.findView(R.id.iv_right_1);
                GlideImageView ivRightCornerIcon2 = (GlideImageView) holder.findView(R.id.iv_right_2);
                LinearLayout llTitle = (LinearLayout) holder.findView(R.id.ll_title);
                RelativeLayout rlNicknameCount = (RelativeLayout) holder.findView(R.id.rl_nickname);
                // Rectangle items show the large cover and the title bar, with an uncornered count
                // background. Square items hide both and use the cornered background.
                if(item.style == STYLE_RECTANGLE){
                    ivLargerCover.setVisibility(View.VISIBLE);
                    llTitle.setVisibility(View.VISIBLE);
                    ivSmallerCorver.setVisibility(View.GONE);
                    rlNicknameCount.setBackgroundResource(R.drawable.search_item_live_count_no_corners_bg);
                    ivLargerCover.loadImage(item.cover, R.drawable.search_rectangle_icon_default);
                }else{
                    ivLargerCover.setVisibility(View.GONE);
                    llTitle.setVisibility(View.GONE);
                    ivSmallerCorver.setVisibility(View.VISIBLE);
                    rlNicknameCount.setBackgroundResource(R.drawable.search_item_live_count_bg);
                    ivSmallerCorver.loadImage(item.cover, R.drawable.search_square_icon_default);
                }
                holder.setText2(R.id.tv_live_title,item.name);
                // All corner icons are hidden first and shown again only when the item has them,
                // so a row view bound again for another item does not keep the previous item's
                // icons.
                ivRightCornerIcon.setVisibility(View.GONE);
                ivRightCornerIcon1.setVisibility(View.GONE);
                ivRightCornerIcon2.setVisibility(View.GONE);
                NavListItemMetaVo meta = item.meta;
                if(null != meta){
                    holder.setText2(R.id.tv_nickname,meta.creator);
                    // The online count is converted to a string before StringUtils formats it.
                    holder.setText2(R.id.tv_online_count,StringUtils.formatOnlineCount(String.valueOf(meta.onlineCount)));
                    if(!TextUtils.isEmpty(meta.lowerRightCornerIcon)){
                        ivRightCornerIcon.setVisibility(View.VISIBLE);
                        ivRightCornerIcon.loadImage(meta.lowerRightCornerIcon);
                    }
                    List<String> icons = meta.rightCornerIcon;
                    // At most the first two icons are shown. Any further entries are ignored.
                    if(null != icons && icons.size() > 0){
                        if(icons.size() == 1){
                            ivRightCornerIcon1.setVisibility(View.VISIBLE);
                            ivRightCornerIcon1.loadImage(icons.get(0));
                        }else{
                            ivRightCornerIcon1.setVisibility(View.VISIBLE);
                            ivRightCornerIcon1.loadImage(icons.get(0));

                            ivRightCornerIcon2.setVisibility(View.VISIBLE);
                            ivRightCornerIcon2.loadImage(icons.get(1));
                        }
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // The first load passes neither flag, so it is the only load that shows the full-screen
        // loading state.
        loadGames(false,false);
        return contentView;
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void attach(SearchGameContract.Presenter presenter2) {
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
        // 1: loading, 2: content shown, 3-6: empty view states, 7: no more data
        switch (state){
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.showView(1);
                break;
            case 2:
                // Ends a running pull-to-refresh whenever a response arrives, successful or not.
                recyclerView.completeRefresh();
                recyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // Codes 3 to 6 are passed straight to the empty view, which picks what to display.
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(state);
                break;
            case 7:
                // Turns off load more after a toast. The next first page or refresh turns it back
                // on through showItems.
                ToastUtils.show(getContext(), R.string.str_nomoredata);
                recyclerView.setHasMoreItems(false);
                break;
            default:
                break;
        }
    }
    @Override
    public void showError(boolean isSilence, int error_code, String error_str) {
        // Errors are handled the same way as in the category fragment. Silent errors map to a
        // screen state, or to 3 without network. Other errors show a toast whose text falls back
        // to a network or generic message.
        if (QueryParser.handleError(getActivity(), error_code, error_str, null)) {
            return;
        }
        if(isSilence){
            if (!DisplayUtils.isNetworkAvailable()) {
                showState(3);
            } else {
                int statecode = ErrorCodeMapper.toViewState(error_code);
                showState(statecode);
            }
        }else{
            if (!DisplayUtils.isNetworkAvailable()) {
                error_str = getResources().getString(R.string.s_no_available_network);
            } else if (AppUtils.isEmpty(error_str)) {
                error_str = getResources().getString(R.string.str_errpr_pop);
            }
            ToastUtil.showText(error_str);
        }
    }

    @Override
    public void showItems(List<NavListItemVo> items2, boolean isLoadMore) {
        // A first load or a refresh replaces the rows, and load more appends. A null list adds
        // nothing but still refreshes the adapter. A first page makes later pages loadable again.
        if(!isLoadMore){
            items.clear();
            recyclerView.setHasMoreItems(true);
        }
        if(null != items2){
            items.addAll(items2);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    public void loadGames(boolean isLoadingMore, boolean isFromRefresh) {
        // Does nothing without both a presenter and a category. The from argument is always an
        // empty string here.
        if(null != presenter && null != navItem){
            presenter.loadGames(navItem.targetKey,isLoadingMore,isFromRefresh,"");
        }
    }

    /**
     * Must be called before a load if the fragment was created without an item.
     */
    public void setNavItem(NavListItemVo item) {
        navItem = item;
    }
}
