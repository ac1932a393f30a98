/*
 * Text view that turns emoji codes in plain strings into image spans through EmojiManager,
 * optionally animated. Every public setter funnels into buildEmojiText. When drawables are off, it
 * writes the plain text itself; otherwise it returns a RichText that the caller sets. Animated
 * spans redraw through a Drawable.Callback tied to this view's invalidate and message queue.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.R;
import tv.miroro.zues.widget.span.RichText;

public class CSEmojiTextView extends AppCompatTextView {

    private static final int[] TEXT_SIZE_ATTRS = new int[]{android.R.attr.textSize};
    private Context context;
    /**
     * Emoji size in pixels: it defaults to 12 scaled by the display metrics and is replaced by
     * android:textSize when the layout sets it.
     */
    private int emojiSize;
    /**
     * Read from the emoji_show_drawable attribute; setShowDrawable can change it later.
     */
    private boolean showDrawable = true;
    /**
     * Read from the emoji_show_gif attribute and also overwritten by each build in drawable mode.
     */
    private boolean showGif = false;
    private Drawable.Callback callback;

    public CSEmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSEmojiTextView(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        this.context = context;
        this.emojiSize = (int) TypedValue.applyDimension(2, 12.0F, context.getResources()
                .getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_SIZE_ATTRS);
        this.emojiSize = a.getDimensionPixelSize(0, this.emojiSize);
        a.recycle();
        TypedArray emojiArray = context.obtainStyledAttributes(attrs, R.styleable
                .CSEmojiTextView);
        this.showDrawable = emojiArray.getBoolean(R.styleable.CSEmojiTextView_emoji_show_drawable,
                true);
        this.showGif = emojiArray.getBoolean(R.styleable.CSEmojiTextView_emoji_show_gif, false);
        emojiArray.recycle();
    }

    public void setShowDrawable(boolean showDrawable) {
        this.showDrawable = showDrawable;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    public void setEmojiText(String text) {
        this.setTextWithEmoji(text, this.emojiSize, this.showGif);
    }

    public void setTextWithSize(String text, int emojiSize) {
        this.setTextWithEmoji(text, emojiSize, this.showGif);
    }

    /**
     * Works like setTextWithEmoji but also colours start to end. The colour is applied only when a
     * RichText was built, the span is non-null, start is at least 0 and end is past start.
     */
    public void setSpannedText(String text, int emojiSize, int start, int end,
                               ForegroundColorSpan foregroundColorSpan) {
        RichText spannableStringBuilder = this.buildEmojiText(text, emojiSize, this.showGif);
        if (spannableStringBuilder != null && foregroundColorSpan != null && start >= 0 && end > start) {
            spannableStringBuilder.setSpan(foregroundColorSpan, start, end, 33);
        }
        // 不显示表情时纯文本已经设置过
        if (this.showDrawable || text == null || text.length() == 0) {
            // For null or empty text buildEmojiText returns null, so this clears the view.
            super.setText(spannableStringBuilder);
        }
    }

    public void setTextWithEmoji(String text, int emojiSize, boolean showGif) {
        RichText richText = this.buildEmojiText(text, emojiSize, showGif);
        // 不显示表情时纯文本已经设置过
        if (this.showDrawable || text == null || text.length() == 0) {
            super.setText(richText);
        }
    }

    /**
     * Returns null for null or empty text. It also returns null when drawables are off, after
     * setting the raw string directly. In drawable mode it stores the given showGif in the field,
     * so a single call with true keeps later setEmojiText calls animated too.
     */
    private RichText buildEmojiText(String text, int emojiSize, boolean showGif) {
        if (text != null && text.length() != 0) {
            if (!this.showDrawable) {
                super.setText(text);
                return null;
            } else {
                this.showGif = showGif;
                if (this.showGif) {
                    // The callback is created once and reused, so every span built in gif mode
                    // reports to the same object.
                    if (this.callback == null) {
                        this.callback = new Drawable.Callback() {
                            @Override
                            public void invalidateDrawable(Drawable who) {
                                CSEmojiTextView.this.invalidate();
                            }

                            @Override
                            public void scheduleDrawable(Drawable who, Runnable
                                    what, long when) {
                                // Converts the absolute uptime the drawable asks for into the
                                // relative delay that postDelayed expects; for example, when 1050
                                // at uptime 1000 posts after 50 ms.
                                CSEmojiTextView.this.postDelayed(what, when - SystemClock.uptimeMillis());
                            }

                            @Override
                            public void unscheduleDrawable(Drawable who,
                                    Runnable what) {
                                CSEmojiTextView.this.removeCallbacks(what);
                            }
                        };
                    }
                } else {
                    // Outside gif mode the callback is dropped and toSpannable receives null.
                    this.callback = null;
                }
                return EmojiManager.getInstance().toSpannable(this.context, text, emojiSize, this
                        .callback);
            }
        } else {
            return null;
        }
    }
}
