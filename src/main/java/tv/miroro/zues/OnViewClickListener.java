package tv.miroro.zues;

import android.view.View;

/**
 * A click listener for views and clickable text spans.
 */
public interface OnViewClickListener extends View.OnClickListener {
}
