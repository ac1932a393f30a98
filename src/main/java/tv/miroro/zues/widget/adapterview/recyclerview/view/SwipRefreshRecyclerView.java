/*
 * Wraps the caller's adapter in WrapAdapter, which lays the header views, the adapter's rows and,
 * while footerShown is set, one progress footer into a single position range. A scroll listener
 * runs checkLoadMore on each scroll; when the last row is on screen it sets loadingMore, then on a
 * later loop turn shows the footer and calls the load-more listener. stopLoadMore,
 * completeRefresh, setHasMoreItems, disableLoadMore and any change reported by the wrapped adapter
 * clear both flags and drop the footer. Header and footer state lives in the outer class and
 * WrapAdapter reads it on every count and type query.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;

/**
 * A RecyclerView inside a SwipeRefreshLayout. Pulling down asks the refresh listener for new
 * data; scrolling to the last row asks the load-more listener for the next page while more items
 * are announced. Header views sit before the adapter's rows and a progress footer after them while
 * a page loads, so positions seen by the layout manager and by click listeners count the headers.
 */
public class SwipRefreshRecyclerView extends SwipeRefreshLayout {

    /**
     * Header view types count down from this value, one per header index (header 0 is -10000,
     * header 2 is -10002), so the wrapped adapter's own view types must stay outside that range
     * and away from TYPE_FOOTER.
     */
    private static final int TYPE_HEADER = -10000;
    private static final int TYPE_FOOTER = -20000;

    private RecyclerView recyclerView;
    private View footerView;
    /**
     * List order is position order: header i takes wrapper position i.
     */
    private final List<View> headers = new ArrayList<>();
    private WrapAdapter wrapAdapter;
    private PullToRefreshListener pullToRefreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * While false, checkLoadMore starts no page load.
     */
    private boolean hasMoreItems = true;
    private boolean loadMoreEnabled = true;
    /**
     * Set as soon as a load is triggered, before the footer shows, so further scroll events don't
     * start a second load; cleared by stopLoadMore and by any change of the wrapped adapter.
     */
    private boolean loadingMore;
    /**
     * Adds one row to WrapAdapter's count, so each change of it needs notifyDataSetChanged to keep
     * the RecyclerView in step.
     */
    private boolean footerShown;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            checkLoadMore();
        }
    };

    public SwipRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // rows stack vertically until a caller sets its own layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This one ProgressBar is the view of every footer holder created;
        // RecyclerView.LayoutParams lets it be a child of the list.
        footerView = new ProgressBar(context);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        init();
    }

    /**
     * Hooks the pull gesture and the scroll watch. The constructor runs it, and running it again
     * changes nothing.
     */
    public void init() {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullToRefreshListener != null) {
                    pullToRefreshListener.onRefresh();
                } else {
                    // With no listener the spinner would stay on after a pull, so it is stopped at
                    // once.
                    setRefreshing(false);
                }
            }
        });
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (wrapAdapter != null) {
            // Keeps the replaced adapter's later changes from still redrawing this view and ending
            // its page loads.
            wrapAdapter.inner.unregisterAdapterDataObserver(wrapAdapter.observer);
        }
        wrapAdapter = new WrapAdapter(adapter);
        recyclerView.setAdapter(wrapAdapter);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.pullToRefreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        // A disabled SwipeRefreshLayout ignores the pull gesture.
        setEnabled(enabled);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        // Also ends a running load and hides the footer, so the new value takes effect even
        // mid-load.
        stopLoadMore();
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
        stopLoadMore();
    }

    /**
     * Ends a pull-to-refresh and a page load alike.
     */
    public void completeRefresh() {
        setRefreshing(false);
        stopLoadMore();
    }

    public void stopLoadMore() {
        loadingMore = false;
        // Redraws only when the footer row was present, since only then does the item count
        // change.
        if (footerShown) {
            footerShown = false;
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }
    }

    public boolean isHeaderPosition(int position) {
        // Positions are the wrapper's: with 2 headers, 0 and 1 are headers and 2 is the adapter's
        // first row.
        return position >= 0 && position < headers.size();
    }

    public boolean isFooterPosition(int position) {
        // With 2 headers, 10 rows and the footer shown the count is 13, so position 12 is the
        // footer.
        return footerShown && wrapAdapter != null && position == wrapAdapter.getItemCount() - 1;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public boolean hasHeaderView(View view) {
        return headers.contains(view);
    }

    public void addHeaderView(View view) {
        // A new header goes after the existing ones and shifts every row down by one, hence the
        // full redraw.
        headers.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a page load when the last row is on screen, unless one is running, a refresh is
     * showing, or no more items are announced.
     */
    private void checkLoadMore() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (loadingMore || !hasMoreItems || !loadMoreEnabled || loadMoreListener == null || isRefreshing()
                || layoutManager == null || layoutManager.getChildCount() == 0 || wrapAdapter == null) {
            return;
        }
        // Its position counts headers, like the item count: with 2 headers and 10 rows, a last
        // child at position 11 starts a load.
        View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        if (layoutManager.getPosition(last) < wrapAdapter.getItemCount() - 1) {
            return;
        }
        // Set now, not in the runnable, so scroll events before it runs return early.
        loadingMore = true;
        // Deferred to a later turn of the message loop so the adapter change does not happen
        // inside the scroll callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // A stopLoadMore or adapter change between post and run clears loadingMore, and
                // the load is then dropped.
                if (loadingMore && wrapAdapter != null) {
                    footerShown = true;
                    wrapAdapter.notifyDataSetChanged();
                    loadMoreListener.loadMore();
                }
            }
        });
    }

    /**
     * Puts the header views before the given adapter's rows and the footer after them. Any change
     * of the given adapter redraws the whole list and ends a page load.
     */
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final RecyclerView.Adapter inner;
        private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // New data from the wrapped adapter ends the page load and removes the footer
                // before the full redraw.
                loadingMore = false;
                footerShown = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Range positions here are the wrapped adapter's, off by the header count from the
                // wrapper's, so each range event falls back to the full redraw in onChanged.
                onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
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

        WrapAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
            // Unregistered again by setAdapter when this wrapper is replaced.
            inner.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            // Headers first, then the wrapped rows, then at most one footer row.
            return headers.size() + inner.getItemCount() + (footerShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                // Each header gets its own type, so RecyclerView never reuses one header's holder
                // for another.
                return TYPE_HEADER - position;
            }
            // Only reachable while footerShown adds the extra row.
            if (position >= headers.size() + inner.getItemCount()) {
                return TYPE_FOOTER;
            }
            // Shifted by the header count: with 2 headers, position 5 asks the wrapped adapter for
            // its row 3.
            return inner.getItemViewType(position - headers.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_FOOTER) {
                view = footerView;
            } else if (viewType <= TYPE_HEADER && viewType > TYPE_HEADER - headers.size()) {
                // Inverts the header type: viewType -10001 gives header index 1.
                view = headers.get(TYPE_HEADER - viewType);
            } else {
                return inner.onCreateViewHolder(parent, viewType);
            }
            // A view can have only one parent and a header or footer view may still sit in an
            // earlier holder, so it is detached before the new holder takes it.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // ViewHolder is abstract, hence the empty subclass; header and footer holders are
            // never bound.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int index = position - headers.size();
            // Header and footer positions fall outside this range and are left unbound.
            if (index >= 0 && index < inner.getItemCount()) {
                inner.onBindViewHolder(holder, index);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            int index = position - headers.size();
            if (index >= 0 && index < inner.getItemCount()) {
                // Same shift and range check as the two-argument bind, with the payloads passed
                // through.
                inner.onBindViewHolder(holder, index, payloads);
            }
        }
    }
}
