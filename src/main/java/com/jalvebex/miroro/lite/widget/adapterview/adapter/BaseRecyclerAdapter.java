/*
 * Generic RecyclerView adapter that inflates a layout per view type, wraps it in CommonViewHolder,
 * and hands each item to the subclass's convert for binding. onCreateViewHolder picks the layout
 * from viewTypeLayouts and falls back to the constructor's layout. onBindViewHolder looks the item
 * up by position and calls bindItem, which calls convert. CommonViewHolder caches child lookups
 * and offers chained setters. It forwards row and registered child clicks to the adapter's
 * listeners with the layout position, and relays Drawable callbacks to TextViews registered
 * through registerTextView.
 */
package com.jalvebex.miroro.lite.widget.adapterview.adapter;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemLongClickListener;
import com.jalvebex.miroro.lite.widget.image.ImageLoadTarget;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * Backing list, read directly by position; a null list counts as empty in getItemCount.
     */
    private List<T> items;
    private int layoutResId;
    /**
     * View type 0 is the default; getItemViewType is not overridden here, so every row uses it
     * unless a subclass returns other types.
     */
    private final int defaultViewType = 0;
    private SparseIntArray viewTypeLayouts = new SparseIntArray();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseRecyclerAdapter(List<T> items, @LayoutRes int layoutResId, OnItemClickListener onItemClickListener) {
        this.items = items;
        this.layoutResId = layoutResId;
        this.itemClickListener = onItemClickListener;
        // Seeds type 0 so createItemViewHolder finds the base layout without needing the fallback.
        viewTypeLayouts.put(defaultViewType, layoutResId);
    }

    public void registerViewType(int viewType, int layoutRes) {
        // Type 0 is reserved for the constructor layout, so attempts to remap it are silently
        // ignored.
        if (viewType == defaultViewType) {
            return;
        }
        viewTypeLayouts.put(viewType, layoutRes);
    }

    public abstract void convert(CommonViewHolder holder, T item);

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A type with no registered layout yields -1 and falls back to layoutResId; for example,
        // an unregistered type 5 inflates the base layout.
        int layoutId = viewTypeLayouts.get(viewType, -1);
        if (layoutId == -1) {
            layoutId = layoutResId;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CommonViewHolder(view, itemClickListener, itemLongClickListener);
    }

    public void bindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    /**
     * Overridable hook that also receives the position; the default ignores it and calls convert.
     */
    public void bindItem(CommonViewHolder holder, T item, int position) {
        convert(holder, item);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Generic holder; its constructor sets this holder as both the click and the long-click
     * listener of the row view.
     */
    public static class CommonViewHolder extends RecyclerView.ViewHolder implements Drawable.Callback, View.OnClickListener, View.OnLongClickListener {
        private SparseArray<View> views;

        private OnItemClickListener itemClickListener;

        private OnItemLongClickListener itemLongClickListener;

        /**
         * TextViews that receive Drawable callbacks; the array is created on the first
         * registerTextView call.
         */
        private SparseArray<TextView> textViews;

        public CommonViewHolder(View view, OnItemClickListener itemClickListener,
                                OnItemLongClickListener itemLongClickListener) {
            super(view);
            this.itemClickListener = itemClickListener;
            this.itemLongClickListener = itemLongClickListener;
            views = new SparseArray<>();
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Looks in the cache first, then searches itemView and stores the result; because of the
         * unchecked cast, a wrong target type fails with ClassCastException at the caller's
         * assignment.
         */
        public <V extends View> V findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (V) view;
        }

        public CommonViewHolder setText2(int viewId, CharSequence value) {
            TextView tv = findView(viewId);
            tv.setText(value);
            return this;
        }

        /**
         * colorId is passed straight to setTextColor as a packed ARGB color, not resolved as a
         * resource.
         */
        public CommonViewHolder setTextColor2(int viewId, int colorId) {
            TextView tv = findView(viewId);
            tv.setTextColor(colorId);
            return this;
        }

        public CommonViewHolder setChecked2(int viewId, boolean checked) {
            CheckedTextView checkedTextView = findView(viewId);
            checkedTextView.setChecked(checked);
            return this;
        }

        public CommonViewHolder setTextRes(int viewId, @StringRes int textId) {
            TextView tv = findView(viewId);
            tv.setText(textId);
            return this;
        }

        public CommonViewHolder registerTextView(int viewId) {
            View view = findView(viewId);
            // Ids that are not TextViews are ignored and leave the registry unchanged.
            if (view != null && view instanceof TextView) {
                if (textViews == null) {
                    textViews = new SparseArray<>();
                }
                textViews.put(viewId, (TextView) view);
            }
            return this;
        }

        /**
         * The view with viewId must implement ImageLoadTarget, which does the actual loading.
         */
        public CommonViewHolder setImage(int viewId, String url, int placeholder) {
            ImageLoadTarget view = findView(viewId);
            view.loadImage(url, placeholder);
            return this;
        }

        public CommonViewHolder setVisible(boolean visible, int... viewIds) {
            for (int viewId : viewIds) {
                View view = findView(viewId);
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        public CommonViewHolder setOnClickListeners(int... viewIds) {
            for (int viewId : viewIds) {
                View view = findView(viewId);
                // Child clicks also go through onClick, so the listener receives the child view
                // and can tell it apart from the row by its id.
                view.setOnClickListener(this);
            }
            return this;
        }

        public CommonViewHolder setSelected2(int viewId, boolean selected) {
            ImageView imageView = findView(viewId);
            imageView.setSelected(selected);
            return this;
        }

        @Override
        public void invalidateDrawable(@NonNull Drawable who) {
            // Redraws only the registered TextViews that are attached to a window.
            int size = textViews.size();
            for (int i = 0; i < size; i++) {
                TextView view = textViews.valueAt(i);
                if (view != null) {
                    if (ViewCompat.isAttachedToWindow(view)) {
                        view.invalidate();
                    }
                }
            }
        }

        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            int size = textViews.size();
            for (int i = 0; i < size; i++) {
                TextView view = textViews.valueAt(i);
                if (view != null) {
                    // Converts the absolute uptime when into a relative delay; for example, when =
                    // now + 16 posts after 16 ms. Each registered TextView posts its own copy, so
                    // what runs once per view.
                    view.postDelayed(what, when - SystemClock.uptimeMillis());
                }
            }
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            int size = textViews.size();
            for (int i = 0; i < size; i++) {
                TextView view = textViews.valueAt(i);
                if (view != null) {
                    view.removeCallbacks(what);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The layout position reflects the list as currently laid out, which can differ
                // from the adapter position while updates are pending.
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(view, getLayoutPosition());
            }
            // Always returns true, so the long press is consumed even without a listener and no
            // click follows it.
            return true;
        }
    }
}
