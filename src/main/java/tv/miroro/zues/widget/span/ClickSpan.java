package tv.miroro.zues.widget.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in text: drawn in the config's color, underlined when asked, and calling the config's
 * listener when tapped. The text view needs LinkMovement as its movement method.
 */
public class ClickSpan extends ClickableSpan {

    private final LinkSpanConfig config;
    private boolean underline;

    public ClickSpan(Context context, LinkSpanConfig config) {
        this.config = config;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        if (config.listener != null) {
            config.listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(config.color);
        paint.setUnderlineText(underline);
    }

    public static class LinkSpanConfig {
        final String text;
        final int color;
        final View.OnClickListener listener;

        public LinkSpanConfig(String text, int color, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
