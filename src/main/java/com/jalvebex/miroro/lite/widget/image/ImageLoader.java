/*
 * Static entry points that load URLs into image views through Glide. Every view load clears the
 * view's previous request, builds RequestOptions from placeholder, size, blur and crop flags, and
 * then adjusts caching and animation for GIF or non-GIF URLs. loadImageIntoContext instead
 * preloads into the cache without a view. pauseRequests and resumeRequests act on the application
 * context's request manager.
 */
package com.jalvebex.miroro.lite.widget.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvebex.miroro.lite.ImageRequestManager;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.helper.ActivityHelper;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageLoader {
    //加载图片
    public static void loadImage(@NonNull ImageView imageView, String url, int placeholderResId) {
        loadImageInternal(imageView, url, placeholderResId, 0, 0, 0, false, 0, 0, false);
    }

    //自定义变换
    public static void loadImageWithTransform(@NonNull ImageView imageView, String url, int placeholderResId, int width, int height, int radius, int sampling) {
        loadImageInternal(imageView, url, placeholderResId, 0, width, height, true, radius, sampling, false);
    }

    public static void loadCroppedImage(@NonNull ImageView imageView, String url, int placeholderResId) {
        loadImageInternal(imageView, url, placeholderResId, 0, 0, 0, false, 0, 0, true);
    }

    public static void loadRoundedImage(@NonNull ImageView imageView, String url, int placeholderResId, int width, int height) {
        // Sets cropOnCircle with an override size, so it is a circle crop at width × height, not
        // rounded corners.
        loadImageInternal(imageView, url, placeholderResId, 0, width, height, false, 0, 0, true);
    }

    public static void loadImageWithRadius(@NonNull ImageView imageView, String url, int placeholderResId, int cornerRadius) {
        // cropOnCircle plus a positive cornerRadius selects the CenterCrop and rounded-corners
        // path in buildRequestOptions.
        loadImageInternal(imageView, url, placeholderResId, 0, 0, 0, false, 0, 0, true, cornerRadius);
    }

    public static void loadCroppedImageWithTransform(@NonNull ImageView imageView, String url, int placeholderResId, int width, int height, int radius, int sampling) {
        loadImageInternal(imageView, url, placeholderResId, 0, width, height, true, radius, sampling, true);
    }

    //加载
    private static void loadImageInternal(@NonNull ImageView imageView, String url, int placeholderResId, int errorResId, int width, int height, boolean hasTransform, int radius, int sampling, boolean cropOnCircle) {
        loadImageInternal(imageView, url, placeholderResId, errorResId, width, height, hasTransform, radius, sampling, cropOnCircle, 0);
    }

    private static void loadImageInternal(@NonNull ImageView imageView, String url, int placeholderResId, int errorResId, int width, int height, boolean hasTransform, int radius, int sampling, boolean cropOnCircle, int cornerRadius) {
        ActivityHelper.prepareView(imageView);
        // Cancelling the view's earlier request first keeps a slow previous load from replacing
        // this image.
        clearImage(imageView);
        RequestOptions options = buildRequestOptions(placeholderResId, errorResId, width, height, hasTransform, radius, sampling, cropOnCircle, cornerRadius);
        // GIFs cache their source data on disk; other images skip Glide's crossfade.
        if (AppUtils.isGifUrl(url)) {
            options = options.diskCacheStrategy(DiskCacheStrategy.DATA);
        } else {
            options = options.dontAnimate();
        }
        ImageRequestManager.with(imageView).load(url).apply(options).into(imageView);
    }

    public static void loadImageIntoContext(@NonNull Context context, String url, int placeholderResId, int width, int height, int radius, int sampling) {
        RequestOptions options = buildRequestOptions(placeholderResId, 0, width, height, true, radius, sampling, false, 0);
        // Preloads at width × height with blur and no crop; no view is involved, so the result
        // only warms the cache.
        ImageRequestManager.with(context).load(url).apply(options).preload(width, height);
    }

    /**
     * Decodes to RGB_565. Crop and blur combine as follows: crop with blur gives CenterCrop +
     * rounded corners + blur, or CircleCrop + blur; crop alone gives rounded corners or
     * circleCrop; blur alone needs a positive radius. For example, radius 25 and sampling 0 with
     * crop and no corner radius yields CircleCrop then BlurTransformation(25, 1).
     */
    public static RequestOptions buildRequestOptions(int placeholderResId, int errorResId, int width, int height, boolean hasTransform, int radius,
                                        int sampling, boolean cropOnCircle,int cornerRadius) {
        RequestOptions options = new RequestOptions()
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565);
        if (placeholderResId > 0) {
            options = options.placeholder(placeholderResId);
        }
        if (errorResId > 0) {
            options = options.error(errorResId);
        }
        // custom size
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        //变换
        if(cropOnCircle&&hasTransform&&radius>0){
            if(cornerRadius>0){
                options = options.transforms(
                        new CenterCrop(),
                        new jp.wasabeef.glide.transformations.RoundedCornersTransformation(cornerRadius,0),
                        new BlurTransformation(radius, sampling > 0 ? sampling : 1));
            }else{
                options = options.transforms(
                        new CircleCrop(),
                        new BlurTransformation(radius, sampling > 0 ? sampling : 1));
            }
        } else if(cropOnCircle){
            if(cornerRadius>0){
                 options=options.transforms(
                         new CenterCrop(),
                         new jp.wasabeef.glide.transformations.RoundedCornersTransformation(cornerRadius,0));
            }else{
                options = options.circleCrop();
            }
        } else if (hasTransform && radius > 0) {
            options = options.transforms(
                    new BlurTransformation(radius, sampling > 0 ? sampling : 1));
        }
        // Any request with hasTransform caches the source data on disk, even when the radius is 0
        // and no blur was added.
        if (hasTransform) {
            options = options.diskCacheStrategy(DiskCacheStrategy.DATA);
        }
        return options;
    }

    //清除图片
    public static void clearImage(@NonNull ImageView imageView) {
        ActivityHelper.prepareView(imageView);
        Glide.with(imageView).clear(imageView);
    }

    //暂停加载
    public static void pauseRequests() {
        Context context = AppUtils.getContext();
        // Returns silently when no application context is available yet.
        if (context == null) return;
        AppLogger.logValue("ImageLoader", "pauseRequest");
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests() {
        Context context = AppUtils.getContext();
        if (context == null) return;
        AppLogger.logValue("ImageLoader", "resumeRequest");
        Glide.with(context).resumeRequests();
    }

}
