/*
 * Sets up app-wide components at startup and tears them down at exit. init runs in a fixed order:
 * RxJava plugins, the image loader, the shared app holder, the router, emoji loading, gift
 * animations and finally the WebView cache. The image loader and the cache share the same
 * HttpClient.getClient() instance. release clears caches, releases the gift animation, emoji and
 * holder modules, then asks for a garbage collection.
 */
package com.jalvebex.miroro.lite.support;

import android.app.Application;

import com.jalvebex.miroro.AppConstants;
import com.jalvebex.miroro.common.AppConfig;
import com.jalvebex.miroro.core.AppCleaner;
import com.jalvebex.miroro.plugin.anim.GiftAnimManager;
import com.jalvebex.miroro.lite.api.net.HttpClient;
import com.jalvebex.miroro.lite.utils.AppUtils;

import java.io.File;
import java.io.IOException;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.widget.cachewebviewlib.CacheConfig;
import tv.miroro.widget.cachewebviewlib.CacheManager;
import tv.miroro.widget.cachewebviewlib.CacheMode;
import tv.miroro.zues.utils.AppHolder;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.widget.fresco.FrescoInitializer;

/**
 * <p>
 * app启动时需要初始化的一些组件，以及对应的释放
 */
public class AppBootstrap
{

    //程序初始化
    public static void init(Application app)
    {
        //初始化rxJava
        RxExecutor.initRxJavaPlugins();

        //图片库
        FrescoInitializer.init(app, HttpClient.getClient());

        //公共模块初始化
        AppHolder.init(app);

        //路由模块初始化
        Router.Config routerConfig = new Router.Config(app)
                .setDebug(AppUtils.isDebugEnabled())
                .setShowStackTrace(false);
        // Router debug mode follows AppUtils.isDebugEnabled(), while stack traces stay off in
        // every build.
        Router.init(routerConfig);

        //初始化emojis
        EmojiManager.getInstance().loadEmojis();

        //礼物动画
        GiftAnimManager.init();

        //初始化WebView缓存配置
        initCache();
    }

    private static void initCache()
    {
        CacheManager manager = CacheManager.getInstance();
        // The whole setup is skipped once the manager reports it is initialized, so a second init
        // call keeps the first cache configuration.
        if (!manager.isInitialized())
        {
            File cacheFile = new File(AppConstants.cacheDir);
            // The cache directory itself is created here so that .nomedia can be placed in it.
            // If creating .nomedia throws IOException, it is printed while startup continues.
            if (!cacheFile.exists())
            {
                cacheFile.mkdirs();
            }

            // A .nomedia file tells Android media scanners to skip the directory, so cached web
            // images do not show up in galleries.
            File nomedia = new File(AppConstants.cacheDir, ".nomedia");
            if (!nomedia.exists())
            {
                try
                {
                    //noinspection ResultOfMethodCallIgnored
                    nomedia.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // The size cap 209715200L is 200 × 1024 × 1024 bytes, that is 200 MiB. The cache
            // reuses the app's shared HTTP client and logger.
            CacheConfig.Builder config = new CacheConfig.Builder(AppUtils.getContext())
                    .cacheDir(cacheFile)
                    .cacheMode(CacheMode.FORCE)
                    .maxSize(209715200L)
                    .connectTimeout(10L)
                    .readTimeout(10L)
                    .httpClient(HttpClient.getClient())
                    .logger(Logger.getInstance());

            manager.init(config);
        }
    }

    //释放
    public static void release()
    {
        AppCleaner.clear();
        AppConfig.getInstance().clearCache();

        GiftAnimManager.release();

        EmojiManager.release();
        AppHolder.release();

        // System.gc() is only a request, and the runtime may ignore it.
        System.gc();
    }
}
