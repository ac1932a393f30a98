package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface OnItemLongClickListener {
    /**
     * The result is the long click's result: false lets the click follow.
     */
    boolean onItemLongClick(View view, int position);
}
