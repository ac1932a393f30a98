/*
 * Single-method callback that receives a boolean saying whether the state is now open.
 */
package tv.miroro.zues.widget.tabstrip;

public interface OnStateChangeListener {
    void onStateChanged(boolean open);
}
