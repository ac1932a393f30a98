/*
 * Callback handing over the clicked view together with the item of type T it shows.
 */
package com.jalvebex.miroro.view.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T item);
}
