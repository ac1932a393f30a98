package tv.miroro.zues.utils;

import android.util.SparseArray;
import android.view.View;

import tv.miroro.zues.R;

public class ViewUtils {

    /**
     * findViewById with the children found kept in the parent's tag, so a recycled row looks each
     * one up once.
     */
    @SuppressWarnings("unchecked")
    public static View findView(View parent, int id) {
        SparseArray<View> views = (SparseArray<View>) parent.getTag(R.id.zues_view_holder);
        if (views == null) {
            views = new SparseArray<>();
            parent.setTag(R.id.zues_view_holder, views);
        }
        View view = views.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
