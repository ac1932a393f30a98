/*
 * Immutable settings for the WebView resource cache, made through Builder, whose package-private
 * build is called by CacheManager.init. The builder starts from defaults: NORMAL mode, 100 MiB and
 * 20 s timeouts. Each setter overwrites one value and returns the builder for chaining. The
 * constructor copies the builder's values and picks a "webview" folder under the app cache
 * directory when none was set.
 */
package tv.miroro.widget.cachewebviewlib;

import android.content.Context;

import java.io.File;

import okhttp3.OkHttpClient;
import tv.miroro.zues.utils.Logger;

/**
 * Settings of the WebView resource cache. Timeouts are in seconds.
 */
public class CacheConfig {
    final File cacheDir;
    final CacheMode cacheMode;
    final long maxSize;
    final long connectTimeout;
    final long readTimeout;
    final OkHttpClient httpClient;
    final Logger logger;

    private CacheConfig(Builder builder) {
        // The default folder is worked out at build time from the application context the builder
        // kept.
        cacheDir = builder.cacheDir != null ? builder.cacheDir : new File(builder.context.getCacheDir(), "webview");
        cacheMode = builder.cacheMode;
        maxSize = builder.maxSize;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        httpClient = builder.httpClient;
        logger = builder.logger;
    }

    public static class Builder {
        private final Context context;
        private File cacheDir;
        private CacheMode cacheMode = CacheMode.NORMAL;
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes, which fits in an int before it is widened to
         * long.
         */
        private long maxSize = 100 * 1024 * 1024;
        private long connectTimeout = 20;
        private long readTimeout = 20;
        /**
         * Left null, CacheManager starts from a new default client.
         */
        private OkHttpClient httpClient;
        private Logger logger;

        public Builder(Context context) {
            // Keeping only the application context means a builder made from an Activity does not
            // hold on to that Activity.
            this.context = context.getApplicationContext();
        }

        public Builder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder cacheMode(CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public Builder maxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder connectTimeout(long seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder readTimeout(long seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public Builder httpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
