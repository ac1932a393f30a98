/*
 * Contract for views that load a URL with a placeholder resource.
 */
package com.jalvebex.miroro.lite.widget.image;

public interface ImageLoadTarget {

    void loadImage(String url, int placeholdResId);
}
