/*
 * Pair of callbacks an H5 overlay fires as it begins showing and as it begins hiding.
 */
package com.jalvebex.miroro.widget.menu;

public interface H5VisibilityListener {
    void onH5Shown();

    void onH5Hidden();
}
