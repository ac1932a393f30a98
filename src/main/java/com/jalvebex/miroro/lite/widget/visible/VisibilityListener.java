package com.jalvebex.miroro.lite.widget.visible;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Told when a view's own visibility changes.
 */
public interface VisibilityListener {
    void onVisibilityChanged(@NonNull View v, int visibility);
}
