/*
 * Splits the parent's binding into a chain of steps: bindViewHolder calls onBindHolder, which
 * reads the item and calls onBindItem, which calls bind. bindData enters the same chain at
 * onBindItem. bind is empty by default, so rows stay unbound unless some step is overridden.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;

/**
 * CommonRecyclerAdapter with finer hooks: onCreateHolder makes the holders, and a row is bound
 * through onBindHolder, onBindItem and then bind, so a subclass overrides the step it needs.
 */
public class CommonRecyclerViewAdapter<T> extends CommonRecyclerAdapter<T> {

    public CommonRecyclerViewAdapter(List<T> items, @LayoutRes int layoutRes, OnItemClickListener itemClickListener) {
        super(items, layoutRes, itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public CommonViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Reuses the parent's inflation and click wiring; the cast holds because the parent
        // creates CommonViewHolder.
        return (CommonViewHolder) super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    public void onBindHolder(CommonViewHolder holder, int position) {
        onBindItem(holder, getItem(position));
    }

    public void onBindItem(CommonViewHolder holder, T item) {
        bind(holder, item);
    }

    /**
     * The bindViewHolder override above no longer calls this, but a direct call still reaches
     * bind.
     */
    @Override
    public void bindData(CommonViewHolder holder, T item) {
        onBindItem(holder, item);
    }

    public void bind(CommonViewHolder holder, T item) {
    }
}
