/*
 * Wraps another adapter and puts fixed header views before its rows and footer views after them.
 * Headers and footers get negative view types, offset from -1000 and -2000, that encode their list
 * index, so onCreateViewHolder can find the view from the type alone. All other types, and the
 * binding of body rows, go to the wrapped adapter with the position shifted back by the header
 * count.
 */
package com.jalvebex.miroro.lite.widget.adapterview.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private final T adapter;

    public HeaderFooterAdapter(T adapter) {
        this.adapter = adapter;
    }

    public T getWrappedAdapter() {
        return adapter;
    }

    /**
     * 添加顶部视图
     */
    public void addHeader(@NonNull View view) {
        headers.add(view);
    }

    /**
     * 添加底部视图
     */
    public void addFooter(@NonNull View view) {
        if (null == view) {
            throw new IllegalArgumentException("You can't have a null footer!");
        }
        footers.add(view);
    }

    /**
     * 删除底部视图
     */
    public void removeFooter(@NonNull View view) {
        if (null == view) {
            throw new IllegalArgumentException("You can't have a null footer!");
        }
        footers.remove(view);
    }


    /**
     * 返回顶部视图数量
     */
    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * 根据位置，判断所在范围，返回值小于某个数值时，是header区域，大于该数值是footer区域。
     */
    private boolean isHeaderPosition(int position) {
        // With 3 headers, the valid header types are -1000 to -998; the wrapped adapter must not
        // use types in this range or in the footer range.
        return position >= -1000 && position < (headers.size() - 1000);
    }

    private boolean isFooterPosition(int position) {
        return position >= -2000 && position < (footers.size() - 2000);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        if (isHeaderPosition(i)) {
            // Recovers the list index; for example, type -999 gives index 1.
            int index = Math.abs(i + 1000);
            final View header = headers.get(index);
            return new RecyclerView.ViewHolder(header) {
            };
        } else if (isFooterPosition(i)) {
            int index = Math.abs(i + 2000);
            final View footer = footers.get(index);
            return new RecyclerView.ViewHolder(footer) {
            };
        } else {
            return adapter.onCreateViewHolder(viewgroup, i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        // Header and footer rows have nothing to bind, since their holders wrap ready-made views.
        if (i >= headers.size() && i < headers.size() + adapter.getItemCount()) {
            adapter.onBindViewHolder(viewholder, i - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        //header
        if (position < headers.size()) {
            // For example, with 2 headers and 5 items, position 1 maps to -999, position 7 (the
            // first footer) to 7-2000-2-5 = -2000, and position 8 to -1999.
            return position - 1000;
        }
        //body
        if (position < headers.size() + adapter.getItemCount()) {
            return adapter.getItemViewType(position - headers.size());
        }
        //footer
        return position - 2000 - headers.size() - adapter.getItemCount();
    }
}
