/*
 * A single callback that signals a refresh, with no arguments and no result.
 */
package tv.miroro.zues.widget.adapterview;

public interface PullToRefreshListener {
    void onRefresh();
}
