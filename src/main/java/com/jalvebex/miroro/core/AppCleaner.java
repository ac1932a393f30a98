package com.jalvebex.miroro.core;

import com.jalvebex.miroro.image.bubble.BubbleImageLoader;

/**
 * Frees what the app holds in memory when it shuts down.
 */
public class AppCleaner {

    public static void clear() {
        BubbleImageLoader.release();
    }
}
