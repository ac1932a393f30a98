/*
 * Builds text image spans for GIFs kept in a disk cache whose file names are hashes of the url.
 * When the file is cached and decodes, build returns a span wrapping a GifDrawable. When it is not
 * cached, build starts a download and returns a KeyedGifSpan that shows the placeholder and
 * carries the url. On success the downloaded file is renamed into the cache, and matching keyed
 * spans in the target TextView's text are swapped for GIF spans.
 */
package com.jalvebex.miroro.widget.gif;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.jalvebex.miroro.AppConstants;
import com.jalvebex.miroro.net.AgreementUrls;

import java.io.File;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

import tv.miroro.basis.http.listener.DownloadListener;
import tv.miroro.basis.router.Router;
import tv.miroro.internal.core.utils.Preconditions;
import tv.miroro.zues.utils.cache.FileNameGenerator;
import tv.miroro.zues.widget.span.DrawableImageSpan;

public class GifSpanFactory extends DrawableImageSpan {

    /**
     * Private, so instances come only from GifSpanBuilder.build.
     */
    private GifSpanFactory(GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    private static final String cacheDir = AppConstants.GIF_CACHE_DIR;

    private static final FileNameGenerator fileNameGenerator = new FileNameGenerator() {
        @Override
        public String generate(String imageUri) {
            // A null url maps to 0.gif; distinct urls with equal hash codes share one file, and
            // since Math.abs keeps Integer.MIN_VALUE negative, that hash gives a name with a minus
            // sign.
            int hashCode = imageUri == null ? 0 : Math.abs(imageUri.hashCode());
            return String.valueOf(hashCode) + ".gif";
        }
    };

    public static class GifSpanBuilder {
        private String url;
        @Px
        private int width;
        @Px
        private int height;
        @DrawableRes
        private int placeholderRes;
        private boolean scaleByHeight = false;
        /**
         * Held weakly so that a pending download does not keep the TextView alive.
         */
        private WeakReference<TextView> targetView;
        private Drawable.Callback callback;

        public GifSpanBuilder setUrl(String url) {
            Preconditions.checkNotNull(url);
            this.url = url;
            return this;
        }

        public GifSpanBuilder setPlaceholderRes(@DrawableRes int res) {
            placeholderRes = res;
            return this;
        }

        public GifSpanBuilder setWidth(@Px int width) {
            this.width = width;
            return this;
        }

        public GifSpanBuilder setHeight(@Px int height) {
            this.height = height;
            return this;
        }

        public GifSpanBuilder setTargetView(TextView targetView) {
            this.targetView = new WeakReference<>(targetView);
            return this;
        }

        public GifSpanBuilder setScaleByHeight(boolean scaleByHeight) {
            this.scaleByHeight = scaleByHeight;
            return this;
        }

        public GifSpanBuilder setCallback(Drawable.Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageSpan build() {
            Preconditions.checkNotNull(url);
            // Height is required because both sizing modes use it; width may stay 0 when
            // scaleByHeight is set.
            Preconditions.checkArgument(height != 0, "should set height");

            String fileName = fileNameGenerator.generate(url);
            final String filePath = cacheDir + fileName;
            final File file = new File(filePath);
            ImageSpan itemSpan;

            // A cached file that exists and is not a directory is decoded now; otherwise the
            // download path below runs.
            if (file.exists() && !file.isDirectory()) {
                Drawable anim;
                try {
                    anim = new GifDrawable(file);
                } catch (Throwable ignore) {
                    file.delete();
                    anim = ContextCompat.getDrawable(Router.application(), placeholderRes);
                }
                // With scaleByHeight the width keeps the image's aspect ratio; e.g. a 100x50 GIF
                // at height 30 gets width 100*30/50 = 60.
                anim.setBounds(0, 0, scaleByHeight ? anim.getIntrinsicWidth() * height / anim.getIntrinsicHeight() : width, height);
                if (anim instanceof GifDrawable) {
                    // Setting the callback lets the GIF's frame changes reach whoever redraws the
                    // text.
                    anim.setCallback(callback);
                    itemSpan = new GifSpanFactory((GifDrawable) anim);
                } else {
                    itemSpan = new DrawableImageSpan(anim);
                }
            } else {
                // Not cached yet: download in the background and show the placeholder meanwhile
                final String cacheFilePath = fileName + ".bak";
                // Downloading to a separate .bak file keeps a partial download away from the final
                // cache path that build checks.
                final File cacheFile = new File(cacheDir + cacheFilePath);
                AgreementUrls.getInstance().download(url, cacheFile, new DownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int size) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleDownloaded((File) o);
                    }

                    // Replaces the placeholder spans for this url with the downloaded gif
                    public void handleDownloaded(File downloadedFile) {
                        // Renaming to filePath lets later builds find the file as cached.
                        downloadedFile.renameTo(new File(filePath));
                        final TextView targetView = GifSpanBuilder.this.targetView == null ? null : GifSpanBuilder.this.targetView.get();
                        if (targetView == null) {
                            return;
                        }

                        // A view that is missing or detached is left alone; the file is still
                        // cached for the next build.
                        if (!ViewCompat.isAttachedToWindow(targetView)) {
                            return;
                        }

                        boolean flagChanged = false;
                        CharSequence text = targetView.getText();
                        if (text == null || text.length() == 0) {
                            return;
                        } else if (!(text instanceof Spannable)) {
                            return;
                        } else {
                            Spannable spanText = (Spannable) text;
                            // Only spans with a key equal to this url are replaced, so
                            // placeholders for other urls in the same text stay.
                            KeyedGifSpan[] spans = spanText.getSpans(0, spanText.length(), KeyedGifSpan.class);
                            if (spans == null || spans.length == 0) {
                                return;
                            } else {
                                for (KeyedGifSpan gifSpan : spans) {
                                    if (url.equals(gifSpan.getKey())) {
                                        GifDrawable anim;
                                        try {
                                            anim = new GifDrawable(file);
                                        } catch (Throwable ignore) {
                                            anim = null;
                                        }
                                        // A failed decode deletes the cached file and stops,
                                        // leaving any remaining placeholders in place.
                                        if (anim == null) {
                                            file.delete();
                                            return;
                                        }
                                        int width = GifSpanBuilder.this.width;
                                        if (scaleByHeight) {
                                            width = anim.getIntrinsicWidth() * height / anim.getIntrinsicHeight();
                                        }
                                        anim.setBounds(0, 0, width, height);
                                        anim.setCallback(callback);
                                        ImageSpan itemSpan = new GifSpanFactory(anim);
                                        int start = spanText.getSpanStart(gifSpan);
                                        int end = spanText.getSpanEnd(gifSpan);
                                        // The new span takes the old span's exact start and end,
                                        // so the text itself is unchanged.
                                        spanText.removeSpan(gifSpan);
                                        spanText.setSpan(itemSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        if (!flagChanged) {
                                            flagChanged = true;
                                        }
                                    }
                                }
                                // setText runs only when at least one span changed, which prompts
                                // the view to redraw.
                                if (flagChanged) {
                                    targetView.setText(spanText);
                                }
                            }
                        }
                    }

                    // On failure nothing happens, so the placeholder span stays.
                    @Override
                    public void onFailure(int errorNo, @Nullable String strMsg, @Nullable Throwable t) {

                    }
                });

                Drawable anim = ContextCompat.getDrawable(Router.application(), placeholderRes);
                anim.setBounds(0, 0, scaleByHeight ? anim.getIntrinsicWidth() * height / anim.getIntrinsicHeight() : width, height);
                // The url is the key that the download callback uses to find this placeholder
                // later.
                itemSpan = new KeyedGifSpan(anim, url);
            }
            return itemSpan;
        }
    }
}
