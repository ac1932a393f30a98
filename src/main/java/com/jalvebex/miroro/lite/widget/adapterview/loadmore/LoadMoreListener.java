package com.jalvebex.miroro.lite.widget.adapterview.loadmore;

/**
 * Asked for the next page when an LmRecyclerView is scrolled to its end.
 */
public interface LoadMoreListener {
    void onLoadMore(LmRecyclerView recyclerView);
}
