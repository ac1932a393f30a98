package com.jalvebex.miroro.lite.utils;

import java.io.Closeable;

/**
 * 流的关闭
 */
public class IoUtils {

    /**
     * Closes each non-null item in order; a failure to close one is ignored and does not stop the
     * rest.
     */
    public static void closeQuietly(Closeable... closeables) {
        tv.miroro.internal.core.contact.IoUtils.closeQuietly(closeables);
    }
}
