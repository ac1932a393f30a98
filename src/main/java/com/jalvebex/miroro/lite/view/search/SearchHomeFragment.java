/*
 * Shows the search home page: a flow of recent search terms and a four-column grid of at most
 * eight hot game categories. onCreateView builds the views and, if a presenter is already set,
 * asks it for stored history (loadPanels) and hot panels (reload). The presenter answers through
 * showIndexes, showPanels, showState and showError. hotItems is the one list the grid adapter
 * reads, so showPanels refills it in place and then notifies the adapter. Taps on history terms,
 * categories, the more control and the clear-history control go to the hosting SearchActivity, to
 * SearchGameCategoryActivity or back to the presenter.
 */
package com.jalvebex.miroro.lite.view.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.PanelListVo;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.view.base.ErrorCodeMapper;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.EmptyUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * 搜索 首页
 */
public class SearchHomeFragment extends BaseFragment<SearchPanelContract.Presenter> implements View.OnClickListener, SearchPanelContract.View2 {

    private SwipRefreshRecyclerView hotRecyclerView;
    private GridLayoutManager layoutManager;
    private BaseRecyclerAdapter<NavListItemVo> hotAdapter;
    private LinearLayout historyLayout;
    // 清空历史布局
    private RelativeLayout clearHistoryLayout;
    // 更多游戏布局
    private RelativeLayout hotMoreLayout;
    private FlowLayout flowLayout;
    // 底部展示的 热门组件
    private List<NavListItemVo> hotItems = new ArrayList<>();
    private EmptyLoadingView emptyLoadingView;

    public static SearchHomeFragment newInstance() {
        return new SearchHomeFragment();
    }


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
        View view = inflater.inflate(R.layout.search_fragment_home_page, container, false);
        historyLayout = (LinearLayout) view.findViewById(R.id.ll_history);
        clearHistoryLayout = (RelativeLayout) view.findViewById(R.id.rl_clear_history);
        // 历史搜索
        flowLayout = (FlowLayout) view.findViewById(R.id.flowlayout);
        // 更多游戏布局
        hotMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_hot_more);
        hotMoreLayout.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        hotRecyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        // The hot grid is a fixed list, with load-more and pull-to-refresh both off, so it only
        // changes through showPanels.
        hotRecyclerView.setHasMoreItems(false);
        hotRecyclerView.disableLoadMore();
        hotRecyclerView.setPullToRefreshEnabled(false);
        // Retrying from the empty/error view repeats only the hot-panel request; history is not
        // re-read.
        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.reload();
            }
        });

        // With four columns, the eight-item cap in showPanels fills at most two rows.
        layoutManager = new GridLayoutManager(getContext(), 4);
        hotRecyclerView.setLayoutManager(layoutManager);
        hotAdapter = new BaseRecyclerAdapter<NavListItemVo>(hotItems, R.layout.search_item_hot_classify, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NavListItemVo post = hotItems.get(position);
                if (null != post) {
                    // The tapped category goes under the "nav_item" extra. The request is started
                    // from the activity with code 2, so the result is delivered to the hosting
                    // activity, not to this fragment.
                    Intent intent = new Intent(getActivity(), SearchGameCategoryActivity.class);
                    intent.putExtra("nav_item", post);
                    getActivity().startActivityForResult(intent, 2);
                }
            }
        }) {
            @Override
            public void convert(CommonViewHolder holder, NavListItemVo navListItemVo) {
                if (null == navListItemVo) {
                    return;
                }
                FrescoThumbnailView coverView = (FrescoThumbnailView) holder.findView(R.id.iv_game_cover);
                TextView liveCountView = (TextView) holder.findView(R.id.tv_live_count);

                holder.setText2(R.id.tv_game_name, navListItemVo.name);
                coverView.loadImage(navListItemVo.cover, R.drawable.search_game_icon_default);
                NavListItemMetaVo metaVo = navListItemVo.meta;
                // Every branch sets the label's visibility because holders are recycled. It shows
                // only when meta exists and liveCount is above zero, and INVISIBLE keeps its space
                // so cells keep the same layout.
                if (metaVo != null) {
                    if (metaVo.liveCount > 0) {
                        liveCountView.setVisibility(View.VISIBLE);
                        // liveCount is turned into a string, formatted by StringUtils.formatCount
                        // and put into the str_live_count text.
                        liveCountView.setText(String.format(getResources().getString(R.string.str_live_count), StringUtils.formatCount(metaVo.liveCount + "")));
                    } else {
                        liveCountView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    liveCountView.setVisibility(View.INVISIBLE);
                }
            }
        };
        hotRecyclerView.setAdapter(hotAdapter);
        // The presenter must already be set, as SearchHomePresenter's constructor does; otherwise
        // neither history nor hot panels are requested here.
        if (null != presenter) {
            presenter.loadPanels();
            presenter.reload();
        }
        return view;
    }

    @Override
    public boolean isAttached() {
        // Reports whether the fragment is added to an activity; showIndexes checks it before
        // touching views.
        return isAdded();
    }

    @Override
    public void setPresenter(SearchPanelContract.Presenter presenter) {
        this.presenter = presenter;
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
        // Only 1 (loading), 2 (content) and 3 (error) change the views. Any other value, such as
        // the 6 that SearchHomePresenter sends for an empty panel list, falls to default and
        // leaves them as they are.
        switch (state) {
            case 1: {
                //加载中
                hotRecyclerView.setVisibility(View.GONE);
                emptyLoadingView.showView(1);
                break;
            }
            case 2: {
                // 正常
                hotRecyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                break;
            }
            case 3: {
                // 错误
                hotRecyclerView.setVisibility(View.GONE);
                emptyLoadingView.showView(3);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showIndexes(List<String> historyList) {
        if (!isAttached()) {
            return;
        }
        // A null or empty list hides the whole history block. Otherwise the chips are removed and
        // rebuilt, so repeated calls do not stack duplicates.
        if (EmptyUtils.isEmpty(historyList)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            hotRecyclerView.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            // 填充历史搜索 flowLayout
            for (String historyValue : historyList) {
                View convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_flowlayout_item_history, flowLayout, false);
                TextView historyItem = ((TextView) convertView.findViewById(R.id.tv_item_text));
                historyItem.setText(historyValue);
                // The term is kept as the view's tag and read back on click, so each listener
                // searches its own chip's text.
                convertView.setTag(historyValue);
                final View view = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = view.getTag();
                        if (tag instanceof String) {
                            String value = (String) tag;
                            ((SearchActivity) (getContext())).search(value, null, false);
                        }
                    }
                });
                flowLayout.addView(convertView);
            }
        }
    }

    @Override
    public void showPanels(List<PanelListVo> panelsList) {
        if (null == panelsList) {
            return;
        }
        for (PanelListVo panelsVo : panelsList) {
            // Only the first panel whose name equals the search_hot_game string is used. If none
            // matches, hotItems and the grid stay as they were.
            if (null != panelsVo && getResources().getString(R.string.search_hot_game).equals(panelsVo.name)) {
                List<NavListItemVo> items = panelsVo.items;
                hotItems.clear();
                if (null != items) {
                    // A panel of 12 items shows its first 8 and a panel of 5 shows all 5. A null
                    // item list leaves the grid empty after the clear.
                    if (items.size() <= 8) {
                        hotItems.addAll(items);
                    } else {
                        hotItems.addAll(items.subList(0, 8));
                    }
                }
                hotAdapter.notifyDataSetChanged();
                break;
            }

        }
    }

    @Override
    public void showError(boolean noData, int errorCode, String errorMessage) {
        // When QueryParser.handleError reports the error as handled, nothing else is shown.
        if (QueryParser.handleError(getActivity(), errorCode, errorMessage, null)) {
            return;
        }
        // noData means there is nothing on screen, so the error takes the whole screen. Otherwise
        // the content stays and a toast shows the no-network text, a generic text for an empty
        // message, or the server message.
        if (noData) {
            // ui 错误 全屏
            if (!DisplayUtils.isNetworkAvailable()) {
                showState(3);
            } else {
                // ErrorCodeMapper.toViewState turns the error code into a state number for
                // showState.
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
    public void onClick(View v) {
        if (v == hotMoreLayout) {
            // Opens the category list with no nav_item extra, using the same request code 2 as a
            // category tap.
            Intent intent = new Intent(getActivity(), SearchGameCategoryActivity.class);
            getActivity().startActivityForResult(intent, 2);
        } else if (v == clearHistoryLayout) {
            // 清楚所有搜索历史弹框
            new SweetAlertDialog(getContext(), 0).setCancelClickListener(Dialog::dismiss).setConfirmClickListener(new SweetAlertDialog.SweetAlertOnClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    presenter.loadMore();
                    sweetAlertDialog.dismiss();
                }
            }).setCancelText(getResources().getString(R.string.alert_dialog_cancel))
                    .setConfirmText(getResources().getString(R.string.alert_dialog_ok))
                    .setContentText(getResources().getString(R.string.search_clear_history_hint)).show();
        }
    }
}
