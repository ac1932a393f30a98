/*
 * Sizes a RelativeLayout so that its height follows its width times a ratio read from the
 * SquareView attributes. The ratio is read once in the constructor, and onMeasure rebuilds the
 * height spec from the width on each measure pass.
 */
package com.jalvebex.miroro.lite.view.search.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.lite.R;

public class SquareView extends RelativeLayout
{

    private float ratio;

    public SquareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareView);

        // This reads index 0 of the SquareView styleable. The default of 1.0 makes the view square
        // when the attribute is absent.
        ratio = array.getFloat(0, 1.0f);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        // The height is width times ratio, truncated, and uses the width's mode. For example, an
        // exact width of 300 with ratio 0.75 gives an exact height of 225, and the incoming height
        // spec is discarded.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * ratio), modeWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
