/*
 * A single callback with no arguments and no result, asking for more items to be loaded.
 */
package tv.miroro.zues.widget.adapterview;

public interface LoadMoreListener {
    void loadMore();
}
