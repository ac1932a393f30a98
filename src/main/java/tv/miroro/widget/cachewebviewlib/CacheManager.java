/*
 * A process-wide singleton that turns a CacheConfig into the OkHttpClient used for cached loads.
 * init builds the config and makes sure the cache folder exists. It then derives a client from the
 * given or a new base client, adding a disk cache and the configured timeouts, plus a
 * header-rewriting network interceptor in FORCE mode. isInitialized reports whether init has
 * produced a client; both methods lock on the instance.
 */
package tv.miroro.widget.cachewebviewlib;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import tv.miroro.zues.utils.Logger;

/**
 * The WebView resource cache: a disk cache of cacheDir and maxSize behind an http client with the
 * configured timeouts. In FORCE mode every successful answer is stored, whatever its cache
 * headers say.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private static final CacheManager instance = new CacheManager();

    private CacheConfig config;
    private OkHttpClient client;

    public static CacheManager getInstance() {
        return instance;
    }

    public synchronized boolean isInitialized() {
        return client != null;
    }

    public synchronized void init(CacheConfig.Builder builder) {
        config = builder.build();
        // A folder that cannot be created is only logged, and only when a logger was configured;
        // setup goes on regardless.
        if (!config.cacheDir.exists() && !config.cacheDir.mkdirs() && config.logger != null) {
            Logger.e(TAG, "cannot create " + config.cacheDir);
        }
        // newBuilder keeps the base client's settings and adds the cache and timeouts on top.
        OkHttpClient base = config.httpClient != null ? config.httpClient : new OkHttpClient();
        OkHttpClient.Builder clientBuilder = base.newBuilder()
                .cache(new Cache(config.cacheDir, config.maxSize))
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.readTimeout, TimeUnit.SECONDS);
        if (config.cacheMode == CacheMode.FORCE) {
            clientBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    // Only successful (2xx) answers are rewritten; any other answer keeps its own
                    // headers.
                    if (!response.isSuccessful()) {
                        return response;
                    }
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "public, max-age=" + Integer.MAX_VALUE)
                            .build();
                }
            });
        }
        client = clientBuilder.build();
        if (config.logger != null) {
            Logger.i(TAG, "cache in " + config.cacheDir + ", " + config.maxSize + " bytes, mode " + config.cacheMode);
        }
    }
}
