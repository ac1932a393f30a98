package com.jalvebex.miroro.lite.widget.adapterview.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.jalvebex.miroro.lite.widget.adapterview.adapter.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views and load-more: scrolled to its end while more pages exist, it
 * asks the LoadMoreListener once, and asks again only after loadMoreFinish.
 */
public class LmRecyclerView extends RecyclerView {
    private final List<View> headers = new ArrayList<>();
    private HeaderFooterAdapter<RecyclerView.Adapter> wrapper;
    private RecyclerView.Adapter lmAdapter;
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean hasMore;
    private boolean loading;

    // The wrapper shows the adapter's rows, so each change of the adapter reloads the wrapper.
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public LmRecyclerView(Context context) {
        super(context);
    }

    public LmRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LmRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLmAdapter(RecyclerView.Adapter adapter) {
        if (lmAdapter != null) {
            lmAdapter.unregisterAdapterDataObserver(observer);
        }
        lmAdapter = adapter;
        wrapper = null;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            wrapper = new HeaderFooterAdapter<RecyclerView.Adapter>(adapter);
            for (View header : headers) {
                wrapper.addHeader(header);
            }
        }
        setAdapter(wrapper);
    }

    public void addHeaderView(View header) {
        headers.add(header);
        if (wrapper != null) {
            wrapper.addHeader(header);
            wrapper.notifyDataSetChanged();
        }
    }

    public void setLoadMoreHandler(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Turns load-more on, with more pages expected and no request running.
     */
    public void setupLoadMore() {
        loadMoreEnabled = true;
        hasMore = true;
        loading = false;
    }

    /**
     * Ends the running request. isEmpty tells the list has no rows at all; with hasMore false, or
     * an empty list, no further page is asked for.
     */
    public void loadMoreFinish(boolean isEmpty, boolean hasMore) {
        this.loading = false;
        this.hasMore = hasMore && !isEmpty;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && !canScrollVertically(1)) {
            requestMore();
        }
    }

    private void requestMore() {
        if (loadMoreEnabled && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
