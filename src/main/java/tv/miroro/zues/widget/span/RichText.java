package tv.miroro.zues.widget.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.facebook.drawee.span.DraweeSpanStringBuilder;

/**
 * Fresco's DraweeSpanStringBuilder (text with images loaded by url), appending text with spans and
 * images, each call returning the builder.
 */
public class RichText extends DraweeSpanStringBuilder {
    /**
     * The character an image or a span with no text of its own stands on.
     */
    private static final String PLACEHOLDER = " ";

    public RichText() {
        super();
    }

    public RichText(CharSequence text) {
        super(text);
    }

    /**
     * The text with every span over all of it.
     */
    public RichText(CharSequence text, Object... spans) {
        super();
        appendSpan(text, spans);
    }

    @Override
    public RichText append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Appends the text with the spans over it; an empty text is replaced by one placeholder
     * character, so that an image span has something to stand on.
     */
    public RichText appendSpan(CharSequence text, Object... spans) {
        if (text == null || text.length() == 0) {
            text = PLACEHOLDER;
        }
        int start = length();
        super.append(text);
        for (Object span : spans) {
            if (span != null) {
                setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public RichText appendWithSpan(CharSequence text, Object span) {
        return appendSpan(text, span);
    }

    public RichText appendWithSpans(CharSequence text, Object... spans) {
        return appendSpan(text, spans);
    }

    /**
     * The drawable at its own size.
     */
    public RichText appendImage(Context context, @DrawableRes int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        if (drawable == null) {
            return this;
        }
        return appendImage(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public RichText appendImage(Context context, @DrawableRes int res, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        if (drawable == null) {
            return this;
        }
        return appendImage(drawable, width, height);
    }

    public RichText appendDrawable(Context context, @DrawableRes int res, int width, int height) {
        return appendImage(context, res, width, height);
    }

    private RichText appendImage(Drawable drawable, int width, int height) {
        drawable.setBounds(0, 0, width, height);
        return appendSpan(PLACEHOLDER, new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM));
    }
}
