package tv.miroro.zues.rich.text;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.zues.toolkit.richtext.RichTextItem;
import tv.miroro.zues.toolkit.richtext.RichTextParser;
import tv.miroro.zues.widget.span.RichText;

/**
 * Appends parsed rich text to a RichText builder.
 */
public class RichTextHelper {

    public static ArrayList<RichTextItem> parse(String raw) {
        return RichTextParser.parse(raw);
    }

    public static boolean render(Context context, RichText builder, ArrayList<RichTextItem> items, int textSize,
                                 int defaultColor, View target) {
        return render(context, builder, items, textSize, defaultColor, target, null, null, null);
    }

    public static boolean render(Context context, RichText builder, ArrayList<RichTextItem> items, int textSize,
                                 int defaultColor, View target, String suffix, TextParser parser) {
        return render(context, builder, items, textSize, defaultColor, target, suffix, parser, null);
    }

    /**
     * Appends each piece in its own colour, else in defaultColor; a colour that colorMapping maps
     * (keys lower case) is replaced by its mapping. The text goes through parser when one is given.
     * suffix follows in defaultColor. Returns false, appending nothing, when there are no pieces.
     * The text takes the target view's size, so textSize and target are not read here.
     */
    public static boolean render(Context context, RichText builder, ArrayList<RichTextItem> items, int textSize,
                                 int defaultColor, View target, String suffix, TextParser parser,
                                 HashMap<String, String> colorMapping) {
        if (builder == null || items == null || items.isEmpty()) {
            return false;
        }
        for (RichTextItem item : items) {
            if (item == null || item.text == null) {
                continue;
            }
            CharSequence text = parser != null ? parser.parse(item.text) : item.text;
            builder.appendSpan(text, new ForegroundColorSpan(colorOf(item.color, defaultColor, colorMapping)));
        }
        if (suffix != null) {
            builder.appendSpan(suffix, new ForegroundColorSpan(defaultColor));
        }
        return true;
    }

    public static boolean appendRichText(Context context, RichText builder, ArrayList<RichTextItem> items, int textSize,
                                         int defaultColor, View target) {
        return render(context, builder, items, textSize, defaultColor, target);
    }

    public static boolean appendRichText(Context context, RichText builder, ArrayList<RichTextItem> items, int textSize,
                                         int defaultColor, View target, String suffix, TextParser parser) {
        return render(context, builder, items, textSize, defaultColor, target, suffix, parser);
    }

    private static int colorOf(String color, int defaultColor, HashMap<String, String> colorMapping) {
        if (color == null || color.isEmpty()) {
            return defaultColor;
        }
        if (colorMapping != null) {
            String mapped = colorMapping.get(color.toLowerCase());
            if (mapped != null && !mapped.isEmpty()) {
                color = mapped;
            }
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
