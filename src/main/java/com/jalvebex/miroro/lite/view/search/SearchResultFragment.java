/*
 * Shows search results in a four-column grid whose cells span by item type, driven by
 * SearchResultPresenter through the View2 callbacks. items is the single list the adapter renders:
 * a first page replaces it, later pages append to it (showResults), and markSubscribed changes one
 * entry in place. Refresh and the error view's retry go to the hosting SearchActivity's
 * searchFromInput. Load-more goes to presenter.loadResults, which continues from the presenter's
 * stored keyword and breakpoint. Refresh and load-more each also send a feedback log through
 * MiroroApi.
 */
package com.jalvebex.miroro.lite.view.search;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.SearchPanelsVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.search.adapter.SearchResultAdapter;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.view.base.ErrorCodeMapper;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.EmptyUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 搜索动态结果页
 */
public class SearchResultFragment extends BaseFragment<SearchContract2.Presenter> implements SearchContract2.View2 {

    private SwipRefreshRecyclerView recyclerView;
    private SearchResultAdapter adapter;
    /**
     * A raw list that mixes header rows (SearchPanelsVo built by collectItems) with result rows
     * (NavListItemVo). It is shared with the adapter and filled by the presenter, so it is never
     * reassigned.
     */
    private List items = new ArrayList<>();
    /**
     * One request body is reused for every feedback call. Refresh and load-more each overwrite
     * both type and logType before sending, so neither keeps the other's values.
     */
    JSONObject requestParams = new JSONObject();
    private EmptyLoadingView emptyLoadingView;
    private AnimatorSet animatorSet = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_fragment_result, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);

        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        // Retrying from the empty/error view runs the search again through the host's
        // searchFromInput.
        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchActivity) getContext()).searchFromInput();
            }
        });
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take all four columns. Other positions are shifted by the
                // header count to adapter positions before their type is looked up, so with one
                // header, grid position 3 is adapter position 2.
                if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
                    return 4;
                }
                position -= recyclerView.getHeaderViewCount();
                // SearchResultAdapter.getColumnWidth decides how many of the 4 columns this item
                // type spans.
                return SearchResultAdapter.getColumnWidth(adapter.getItemViewType(position), 4);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sends type 4 with logType 12, then hands the new search to the host.
                requestParams.put("type", 4);
                requestParams.put("logType", 12);
                MiroroApi.sendFeedback(requestParams.toJSONString());
                ((SearchActivity) getContext()).searchFromInput();
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more sends type 5 with logType 12, then asks for the next page
                // non-silently; the presenter supplies keyword and breakpoint.
                requestParams.put("type", 5);
                requestParams.put("logType", 12);
                MiroroApi.sendFeedback(requestParams.toJSONString());
                presenter.loadResults(true, false);
            }
        });

        adapter = new SearchResultAdapter(items, R.layout.search_item_result_listitem, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int viewId = view.getId();

                // The range check skips a click for a position that items no longer holds.
                if (null != presenter && !EmptyUtils.isEmpty(items) && position < items.size()) {
                    Object object = items.get(position);
                    if (object == null) {
                        return;
                    }
                    if (object instanceof NavListItemVo) {
                        NavListItemVo item = (NavListItemVo) object;
                        // The subscribe button sends the room id from meta when meta exists,
                        // otherwise targetKey. It passes the position so markSubscribed can update
                        // that row when the reply comes.
                        if (viewId == R.id.ll_subscribe) {
                            String targetKey = item.targetKey;
                            String liveId = item.meta != null ? String.valueOf(item.meta.roomId) : targetKey;
                            presenter.subscribe(liveId, item.getUid(), position);
                        } else {
                            NavListItemMetaVo metaVo = item.meta;
                            // Items without meta ignore the tap, and the rest act only when the
                            // host is a SearchActivity. A user who is not live gets a user card; a
                            // live one closes the search, handing this item to SearchActivity.
                            if (metaVo == null) {
                                return;
                            }
                            FragmentActivity activity = getActivity();
                            if (activity instanceof SearchActivity) {
                                if (!metaVo.live) {
                                    new UserCardDialog(getActivity()).showUserCard(item.getUid());
                                    return;
                                }
                                ((SearchActivity) activity).finishWithNavItem(item);
                            }
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean isAttached() {
        // Presenter callbacks check this and drop their results once the fragment is no longer
        // added.
        return this.isAdded();
    }

    @Override
    public void setPresenter(SearchContract2.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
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
        // 2 also ends the refresh indicator through completeRefresh. States 3 to 6 hide the list
        // and pass the state number straight to EmptyLoadingView.
        switch (state) {
            case 1: {
                //加载中
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.showView(1);
                break;
            }
            case 2: {
                // 正常
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.completeRefresh();
                emptyLoadingView.setVisibility(View.GONE);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                //错误
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(state);
                break;
            }
            case 7: {
                //加载中，没有更多数据
                ToastUtil.showResText(R.string.str_nomoredata);
                // Turns off further load-more until the next first page, where showResults turns
                // it back on.
                recyclerView.setHasMoreItems(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showError(boolean noData, int errorCode, String errorMessage) {
        if (QueryParser.handleError(getActivity(), errorCode, errorMessage, null)) {
            return;
        }
        // SearchResultPresenter calls this only with noData true, so its failures replace the list
        // with a full-screen state.
        if (noData) {
            // ui 错误 全屏
            if (!DisplayUtils.isNetworkAvailable()) {
                showState(3);
            } else {
                showState(ErrorCodeMapper.toViewState(errorCode));
            }
        } else {
            String msg = errorMessage;
            if (!DisplayUtils.isNetworkAvailable()) {
                msg = getResources().getString(R.string.s_no_available_network);
            } else if (EmptyUtils.isEmpty(errorMessage)) {
                msg = getResources().getString(R.string.str_errpr_pop);
            }
            ToastUtil.showText(msg);
        }
    }

    @Override
    public void showResults(List<SearchPanelsVo> panels, boolean loadMore) {
        // A first page replaces items through collectItems, which adds headers and filters styles.
        // A later page appends only the last panel's navItemList as it is. A first page makes later
        // pages loadable again.
        if (!loadMore) {
            recyclerView.setHasMoreItems(true);
            items.clear();
            presenter.collectItems(items, panels);
            adapter.notifyDataSetChanged();
        } else {
            // Only the final panel's navItemList is appended: with 3 panels that is panels.get(2),
            // and an empty list gives -1 and appends nothing.
            int last = panels.size() - 1;
            if (last >= 0) {
                if (!AppUtils.isEmpty(panels.get(last).navItemList)) {
                    items.addAll(panels.get(last).navItemList);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void markSubscribed(int position) {
        // The position comes from the click that started the request. It is range-checked because
        // a new first page may have cleared and refilled items before the reply arrived.
        if (items != null && position < items.size()) {
            Object item = items.get(position);
            if (item != null && item instanceof NavListItemVo) {
                NavListItemVo navListItemVo = (NavListItemVo) item;
                // Only the flag changes, and only that row is redrawn.
                navListItemVo.isSubscribed = true;
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void showErrorTip(int what, String errorMessage) {
        String tip;
        // 403 and 404 fall back to local strings when the message is empty. Other codes show the
        // message as given, but SearchResultPresenter only sends 403 and 404 here.
        switch (what) {
            case 403:
                //黑名单
                tip = TextUtils.isEmpty(errorMessage) ? getString(R.string.str_blacklist) : errorMessage;
                break;
            case 404:
                //直播结束
                tip = TextUtils.isEmpty(errorMessage) ? getString(R.string.str_live_end) : errorMessage;
                break;
            default:
                tip = errorMessage;
                break;
        }
        ToastUtil.showText(tip);
    }

    @Override
    public void showLoginRequired() {

    }
}
