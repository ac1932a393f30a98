/*
 * Shows the suggested keywords for the text in the search box. SearchAssociatedPresenter drives it
 * through SearchView: showState switches between the list and the empty/loading view, and
 * clearItems and showItems refill the keywords list that the adapter reads. Tapping a suggestion
 * sends a feedback log with type 1 and passes the word to SearchActivity.search, which moves the
 * screen to results.
 */
package com.jalvebex.miroro.lite.view.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 功能描述：搜索补全提示页
 */

public class SearchAssociatedFragment extends BaseFragment<SearchContract.SearchPresenter> implements SearchContract.SearchView {
    private SwipRefreshRecyclerView                                 recyclerView;
    private EmptyLoadingView                                        emptyView;
    private CommonRecyclerViewAdapter<String>                       adapter;
    /**
     * The adapter keeps this same list object, so it is only changed in place and followed by
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    public  List<String>                                            keywords   = new ArrayList<>();

    com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
    com.alibaba.fastjson.JSONArray logs   = new com.alibaba.fastjson.JSONArray();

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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.search_fragment_associated, container, false);
        recyclerView = (SwipRefreshRecyclerView)rootView.findViewById(R.id.recycler_view);
        // The list neither pages nor refreshes: more items are turned off here and pull-to-refresh
        // below.
        recyclerView.setHasMoreItems(false);
        emptyView = (EmptyLoadingView)rootView.findViewById(R.id.empty_view);

        recyclerView.init();
        recyclerView.setPullToRefreshEnabled(false);

        adapter = new CommonRecyclerViewAdapter<String>(keywords, R.layout.search_item_associated, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click goes through only when a presenter is attached, the list is non-empty
                // and the position is inside it. The list may have been cleared by a new query
                // after the row was drawn.
                if(null != presenter){
                    if(!AppUtils.isEmpty(keywords)){
                        if(position < keywords.size()){
                            String word = keywords.get(position);
                            params.put("keyword", word);
                            params.put("type", 1);
                            params.put("logType", 12);
                            logs.clear();
                            logs.add(params);
                            // The context is cast to SearchActivity, so this fragment only works
                            // inside that activity; any other host throws ClassCastException.
                            MiroroApi.sendFeedback(logs.toJSONString());

                            ((SearchActivity)getContext()).search(word, null, false);
                        }
                    }
                }
            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.CommonViewHolder holder, String item) {
                holder.setText(R.id.tv_key_word, item);
            }
        };
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public boolean isAttached() {
        // The presenter checks this in every callback, so replies that arrive after the fragment
        // is removed are dropped.
        return isAdded();
    }

    @Override
    public void attach(SearchContract.SearchPresenter presenter) {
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
        // States 1 and 3 hide the list and pass the same code to the empty view. State 2 shows the
        // list and hides the empty view. Any other value changes nothing. The presenter uses 1
        // when a request starts, 2 when it ends and 3 when there is no network.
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
        }
    }

    @Override
    public void clearItems() {
        // Called before each request so suggestions for the previous text disappear at once.
        keywords.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showItems(List<String> navList) {
        // Copies the entries into keywords rather than keeping navList, so the adapter's list
        // stays the same object.
        keywords.clear();
        keywords.addAll(navList);
        adapter.notifyDataSetChanged();
    }
}
