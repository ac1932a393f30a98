package tv.miroro.zues.widget.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Shows a drawable, at its bounds, in place of the text it spans.
 */
public class DrawableImageSpan extends ImageSpan {

    public DrawableImageSpan(Drawable drawable) {
        super(drawable);
    }
}
