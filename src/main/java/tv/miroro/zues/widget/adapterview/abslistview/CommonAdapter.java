/*
 * Subclasses only implement convert. getView either inflates a row and tags it with a new holder,
 * or reuses the holder on a recycled row, then hands convert the item at that position. The holder
 * caches child views by id, so findViewById runs once per child per row view.
 */
package tv.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * ListView adapter that inflates one layout per row, reuses it through a ViewHolder kept as the
 * row's tag, and fills it in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items;
    private int layoutRes;

    public CommonAdapter(Context context, List<T> items, @LayoutRes int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list asks for no rows or items.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position rather than the item when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder as its tag. A recycled row comes from this adapter's earlier
        // getView calls and so already carries one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // convert runs for new and recycled rows alike, so it must set every view it changes, or
        // old values remain.
        convert(holder, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        public final View itemView;
        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * A lookup that found nothing is stored as null, which reads as a miss, so it is searched
         * again on the next call.
         */
        public View getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        /**
         * Unchecked cast: the id must name an ImageView in this row.
         */
        public ViewHolder setImageResource(int viewId, int resId) {
            ((ImageView) getView(viewId)).setImageResource(resId);
            return this;
        }

        /**
         * Hidden views are GONE, so they take no space.
         */
        public ViewHolder setVisible(boolean visible, int... viewIds) {
            for (int viewId : viewIds) {
                getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }
    }
}
