package tv.miroro.zues.widget.adapterview.recyclerview.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {

    /**
     * Adapter position of the first row on screen, even partly; NO_POSITION when there is none.
     */
    public static int findFirstVisiblePosition(LinearLayoutManager layoutManager) {
        return layoutManager == null ? RecyclerView.NO_POSITION : layoutManager.findFirstVisibleItemPosition();
    }
}
