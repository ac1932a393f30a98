/*
 * Callback for a row tap, given the clicked view and the row's layout position.
 */
package com.jalvebex.miroro.lite.widget.adapterview;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
