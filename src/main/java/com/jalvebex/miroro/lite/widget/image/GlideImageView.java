/*
 * ImageView that reads crop, aspect ratio, border, corner radius and placeholder settings from XML
 * attributes. It uses them in three places: to shape its own measurement, to draw a circular
 * border on top of the image, and to choose which ImageLoader method fetches a URL. The fields set
 * in the constructor stay fixed, except the border colour, which setBorderColor can change later.
 */
package com.jalvebex.miroro.lite.widget.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalvebex.miroro.lite.R;

/**
 * Glide ImageView
 */
@SuppressLint("CheckResult")
public class GlideImageView extends AppCompatImageView implements ImageLoadTarget {

    private boolean cropEnabled = false;
    private float aspectRatio = -1F;
    private int borderWidth = -1;
    private int borderColor = 0;
    private int placeholderResId = -1;
    private int cornerRadius=-1;
    private Paint borderPaint = null;

    public GlideImageView(Context context) {
        this(context, null);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Styleable indices: 0 aspect ratio, 1 placeholder, 2 crop, 3 border colour, 4 border
        // width, 5 corner radius. The -1 and 0 defaults mean "unset" to the checks below.
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlideImageView);
        cropEnabled = a.getBoolean(2, false);
        aspectRatio = a.getFloat(0, -1F);
        borderWidth = a.getDimensionPixelSize(4, -1);
        cornerRadius = a.getDimensionPixelSize(5,-1);
        borderColor = a.getColor(3, 0);
        placeholderResId = a.getResourceId(1, -1);

        // The placeholder is shown right away, before any loadImage call.
        if (placeholderResId > 0) {
            setImageResource(placeholderResId);
        }

        // The border paint is created only here, so a view built without a border can never get
        // one later through setBorderColor.
        if (hasBorder()) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setAntiAlias(true);
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an aspect ratio above zero changes measuring; otherwise the normal ImageView
        // measure runs. Ratio 1 gives a square of min(width, height). Any other ratio keeps the
        // width and sets height = width / ratio, e.g. 300 / 1.5 = 200.
        if (aspectRatio > 0.f) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

            int measureWidth = getMeasuredWidth();
            int measureHeight = getMeasuredHeight();
            int outWidth = measureWidth;
            int outHeight = measureHeight;

            int maxSize = Math.min(outWidth, outHeight);
            if (aspectRatio == 1.F) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = widthMeasureSpec;
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(outWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (outWidth / aspectRatio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Has no effect without a border paint. Setting 0 makes hasBorder false, so the border stops
     * being drawn.
     */
    public void setBorderColor(@ColorInt int borderColor) {
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
            this.borderColor = borderColor;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasBorder()) {
            canvas.save();
            float halfWidth = getWidth() / 2.F;
            float halfHeight = getHeight() / 2.F;
            // Insets by half the stroke so the whole stroke fits inside the view width: width 100
            // and border 4 give radius 48, and the stroke covers 46–50.
            float radius = halfWidth - borderWidth / 2.F;

            canvas.drawCircle(halfWidth, halfHeight, radius, borderPaint);
            canvas.restore();
        }
    }

    public boolean hasBorder() {
        // Both a positive width and a non-zero colour are needed.
        return (borderWidth > 0 && borderColor != 0);
    }

    /**
     * With crop enabled, a positive corner radius gives rounded corners and otherwise a circle
     * crop; without crop, the image loads untransformed. The placeholder comes from XML.
     */
    public void loadImage(String url) {
        if (cropEnabled) {
           if(cornerRadius>0){
               ImageLoader.loadImageWithRadius(this,url,placeholderResId,cornerRadius);
           }else{
               ImageLoader.loadCroppedImage(this, url, placeholderResId);
           }
        } else {
            ImageLoader.loadImage(this, url, placeholderResId);
        }
    }

    @Override
    public void loadImage(String url, int placeholdResId) {
        if (cropEnabled) {
            if(cornerRadius>0){
                ImageLoader.loadImageWithRadius(this, url, placeholdResId,cornerRadius);
            }else{
                ImageLoader.loadCroppedImage(this, url, placeholdResId);
            }
        } else {
            ImageLoader.loadImage(this, url, placeholdResId);
        }
    }

    /**
     * Always overrides the size to 100×100 and blurs with the given radius and sampling; a circle
     * crop is added when crop is enabled.
     */
    public void loadImageSized(String url, int radius, int sampling) {
        if (cropEnabled) {
            ImageLoader.loadCroppedImageWithTransform(this, url, placeholderResId, 100, 100,radius, sampling);
        } else {
            ImageLoader.loadImageWithTransform(this, url, placeholderResId, 100, 100,radius, sampling);
        }
    }
}
