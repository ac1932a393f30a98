/*
 * Draws the text with a diagonal linear gradient from startColor to endColor. The colors come
 * either from XML attributes at construction or from the setters. The setters only store the
 * colors and flag a rebuild. onLayout then creates a shader spanning the view's current bounds and
 * installs it on the text paint.
 */
package com.jalvebex.miroro.lite.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.jalvebex.miroro.lite.R;

public class GradientTextView extends AppCompatTextView {
    private int startColor, endColor;
    private boolean needsGradient = false;

    public GradientTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);

        // styleable index 1: start color
        if (a.hasValue(1)) {
            // Each color is read only when its attribute is present, so a missing attribute leaves
            // the field at its Java default of 0.
            startColor = a.getColor(1, 0xffffffff);
        }

        // styleable index 0: end color
        if (a.hasValue(0)) {
            endColor = a.getColor(0, 0xffffffff);
        }

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader runs from (0,0) to (width,height), so it has to be rebuilt whenever the
        // bounds change or new colors are stored; otherwise the paint keeps the previous shader.
        if (changed || needsGradient) {
            TextPaint textPaint = getPaint();
            Shader shader = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            textPaint.setShader(shader);
            needsGradient = false;
        }
    }

    public void setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        needsGradient = true;
        this.startColor = startColor;
        this.endColor = endColor;
        // Storing the fields alone changes nothing on screen; requesting a layout is what brings
        // the next onLayout, which sees needsGradient and rebuilds the shader.
        requestLayout();
    }

    public void setGradientColorRes(@ColorRes int startColorRes, @ColorRes int endColorRes) {
        int startColor = getContext().getResources().getColor(startColorRes);
        int endColor = getContext().getResources().getColor(endColorRes);
        setGradientColors(startColor, endColor);
    }
}
