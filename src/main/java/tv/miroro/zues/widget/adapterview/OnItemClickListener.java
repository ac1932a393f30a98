package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface OnItemClickListener {
    /**
     * position is the holder's adapter position, so it counts any header rows.
     */
    void onItemClick(View view, int position);
}
