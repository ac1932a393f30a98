package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * SimpleDraweeView that loads a url over a placeholder resource, decoded at most at the given size.
 */
public class FrescoThumbnailView extends SimpleDraweeView {

    private boolean anim;

    public FrescoThumbnailView(Context context) {
        super(context);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether animated GIF or WebP pictures loaded afterwards play.
     */
    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void loadImage(String url, int placeholder) {
        loadImage(url, placeholder, 0, 0);
    }

    /**
     * A width or height of 0 or less decodes the picture at its own size.
     */
    public void loadImage(String url, int placeholder, int width, int height) {
        load(url, placeholder, width, height, FrescoOptions.ScaleType.CENTER_CROP);
    }

    /**
     * scaleType is the ordinal of a FrescoOptions.ScaleType.
     */
    public void loadImage(String url, int placeholder, int width, int height, int scaleType) {
        load(url, placeholder, width, height, FrescoOptions.ScaleType.values()[scaleType]);
    }

    /**
     * size is used for both sides; a cornerRadius in pixels above 0 rounds the picture.
     */
    public void loadImage(String url, int placeholder, int size, FrescoOptions.ScaleType scaleType, int cornerRadius) {
        if (cornerRadius > 0) {
            getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius));
        } else {
            getHierarchy().setRoundingParams(null);
        }
        load(url, placeholder, size, size, scaleType);
    }

    public void loadLocalImage(int resId) {
        setActualImageResource(resId);
    }

    private void load(String url, int placeholder, int width, int height, FrescoOptions.ScaleType scaleType) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (placeholder != 0) {
            hierarchy.setPlaceholderImage(placeholder);
        }
        hierarchy.setActualImageScaleType(scaleType == FrescoOptions.ScaleType.FIT_CENTER
                ? ScalingUtils.ScaleType.FIT_CENTER : ScalingUtils.ScaleType.CENTER_CROP);
        // An empty url has no request, so only the placeholder shows.
        ImageRequest request = null;
        if (!TextUtils.isEmpty(url)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            request = builder.build();
        }
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(anim)
                .setOldController(getController())
                .build());
    }
}
