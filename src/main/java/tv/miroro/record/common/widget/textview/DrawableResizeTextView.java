/*
 * Text view that resizes its compound drawables from layout attributes. After the superclass loads
 * the drawables from XML, each side's width and height attributes set that drawable's bounds,
 * falling back to its intrinsic size. The drawables are then set back so those bounds are kept.
 */
package tv.miroro.record.common.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

import com.jalvebex.miroro.lite.R;

/**
 * 自定义textview 增加属性设置textview的drawable的大小
 */


public class DrawableResizeTextView extends AppCompatCheckedTextView {

    public DrawableResizeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableResizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawableResizeTextView);

        // The order is left, top, right, bottom; these are the drawables the superclass
        // constructor loaded from the layout.
        Drawable[] drawables = this.getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable top = drawables[1];
        Drawable right = drawables[2];
        Drawable bottom = drawables[3];

        // Each dimension falls back on its own: a 48x48 left icon with only drawable_left_width of
        // 24px gets bounds 0,0,24,48. The -1 default applies only when the drawable is missing,
        // and that side is then skipped.
        int width = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_left_width,left!=null?left.getIntrinsicWidth():-1);
        int height = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_left_height,left!=null?left.getIntrinsicHeight():-1);
        if (left!=null){
            left.setBounds(0,0,width,height);
        }

         width = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_top_width,top!=null?top.getIntrinsicWidth():-1);
         height = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_top_height,top!=null?top.getIntrinsicHeight():-1);
        if (top!=null){
            top.setBounds(0,0,width,height);
        }

         width = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_right_width,right!=null?right.getIntrinsicWidth():-1);
         height = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_right_height,right!=null?right.getIntrinsicHeight():-1);
        if (right!=null){
            right.setBounds(0,0,width,height);
        }

         width = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_bottom_width,bottom!=null?bottom.getIntrinsicWidth():-1);
         height = array.getDimensionPixelSize(R.styleable.DrawableResizeTextView_drawable_bottom_height,bottom!=null?bottom.getIntrinsicHeight():-1);
        if (bottom!=null){
            bottom.setBounds(0,0,width,height);
        }

        // setCompoundDrawables keeps the bounds set above, unlike the intrinsic-bounds variant;
        // the TypedArray is recycled only after its last read.
        this.setCompoundDrawables(left,top,right,bottom);
        array.recycle();
    }

}
