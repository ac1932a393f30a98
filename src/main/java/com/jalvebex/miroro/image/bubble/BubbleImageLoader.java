/*
 * A lazily created singleton downloads bitmaps on one background thread, caches up to 32 of them
 * by URL, and sets them as view backgrounds from the view's own thread. The per-view map holds the
 * URL each view asked for last, so a late download is dropped once the view has moved on. release
 * stops the thread and empties the cache, and the next getInstance builds a fresh loader.
 */
package com.jalvebex.miroro.image.bubble;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.LruCache;
import android.view.View;

import com.jalvebex.miroro.lite.api.net.HttpClient;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads chat bubble images (nine-patch or plain) as view backgrounds, keeping recent ones in
 * memory. A recycled view only gets the image it asked for last.
 */
public class BubbleImageLoader {
    private static BubbleImageLoader instance;

    private final LruCache<String, Bitmap> cache = new LruCache<>(32);
    /**
     * Weak keys let a dropped view be collected; the value is the URL that view asked for last.
     */
    private final Map<View, String> requests = new WeakHashMap<>();
    /**
     * A single thread runs downloads one at a time, in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized BubbleImageLoader getInstance() {
        if (instance == null) {
            instance = new BubbleImageLoader();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            // shutdownNow interrupts a running download and drops the queued ones.
            instance.executor.shutdownNow();
            instance.cache.evictAll();
            instance = null;
        }
    }

    /**
     * Shows the placeholder until the image at url is loaded.
     */
    public void loadBackground(final String url, final View view, int placeholderRes) {
        // Recorded before the cache check, so even a cache hit makes a pending download for this
        // view obsolete.
        requests.put(view, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            view.setBackground(toDrawable(view, bitmap));
            return;
        }
        view.setBackgroundResource(placeholderRes);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // On a failed download the placeholder stays.
                if (!HttpClient.downloadTo(url, out)) {
                    return;
                }
                byte[] bytes = out.toByteArray();
                final Bitmap loaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Bytes that do not decode also leave the placeholder.
                if (loaded == null) {
                    return;
                }
                cache.put(url, loaded);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the image if the view asked for another URL in the meantime.
                        if (url.equals(requests.get(view))) {
                            view.setBackground(toDrawable(view, loaded));
                        }
                    }
                });
            }
        });
    }

    private static Drawable toDrawable(View view, Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        // A bitmap carrying a nine-patch chunk stretches by it; any other is drawn plain.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(view.getResources(), bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
