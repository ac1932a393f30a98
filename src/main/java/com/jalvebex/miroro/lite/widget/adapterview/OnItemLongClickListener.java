/*
 * Long-press counterpart of OnItemClickListener; CommonViewHolder ignores the returned value and
 * always consumes the press.
 */
package com.jalvebex.miroro.lite.widget.adapterview;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
