package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * List adapter that inflates one layout per row and fills it in bindData. Both bind entry points
 * of RecyclerView go through bindViewHolder, so subclasses can hook either form.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items;
    private int layoutRes;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public CommonRecyclerAdapter(List<T> items, @LayoutRes int layoutRes, OnItemClickListener itemClickListener) {
        this(items, layoutRes, itemClickListener, null);
    }

    public CommonRecyclerAdapter(List<T> items, @LayoutRes int layoutRes, OnItemClickListener itemClickListener,
                                 OnItemLongClickListener itemLongClickListener) {
        this.items = items;
        this.layoutRes = layoutRes;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        return new CommonViewHolder(view, itemClickListener, itemLongClickListener);
    }

    /**
     * Every view type uses the constructor's layout unless a subclass picks another.
     */
    @LayoutRes
    protected int getItemLayout(int viewType) {
        return layoutRes;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((CommonViewHolder) holder, position, payloads);
    }

    /**
     * Payloads are ignored by default, so a partial update binds the whole row.
     */
    public void bindViewHolder(CommonViewHolder holder, int position, List payloads) {
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(CommonViewHolder holder, int position) {
        bindData(holder, getItem(position));
    }

    public abstract void bindData(CommonViewHolder holder, T item);

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holder that caches child views by id and reports clicks on the row, and on the views given
     * to bindClickViews, to the item listeners with the holder's adapter position.
     */
    public static class CommonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        private SparseArray<View> views = new SparseArray<>();
        private OnItemClickListener itemClickListener;
        private OnItemLongClickListener itemLongClickListener;

        public CommonViewHolder(View itemView, OnItemClickListener itemClickListener,
                                OnItemLongClickListener itemLongClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            this.itemLongClickListener = itemLongClickListener;
            itemView.setOnClickListener(this);
            if (itemLongClickListener != null) {
                itemView.setOnLongClickListener(this);
            }
        }

        public View getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public CommonViewHolder setText(int viewId, CharSequence text) {
            ((TextView) getView(viewId)).setText(text);
            return this;
        }

        public CommonViewHolder setText(int viewId, @StringRes int textRes) {
            ((TextView) getView(viewId)).setText(textRes);
            return this;
        }

        /**
         * color is a color value, not a resource id.
         */
        public CommonViewHolder setTextColor(int viewId, int color) {
            ((TextView) getView(viewId)).setTextColor(color);
            return this;
        }

        /**
         * Hidden views are GONE, so they take no space.
         */
        public CommonViewHolder setVisible(boolean visible, int... viewIds) {
            for (int viewId : viewIds) {
                getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        public CommonViewHolder setImageResource(int viewId, int resId) {
            ((ImageView) getView(viewId)).setImageResource(resId);
            return this;
        }

        /**
         * The view must be a FrescoThumbnailView; width and height are the decode size.
         */
        public CommonViewHolder setImage(int viewId, String url, int placeholder, int width, int height) {
            ((FrescoThumbnailView) getView(viewId)).loadImage(url, placeholder, width, height);
            return this;
        }

        /**
         * Clicks on these children reach the item listener with the child as the view.
         */
        public void bindClickViews(int[] viewIds) {
            for (int viewId : viewIds) {
                getView(viewId).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            return itemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && itemLongClickListener.onItemLongClick(view, position);
        }
    }
}
