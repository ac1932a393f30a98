package tv.miroro.zues.toolkit.richtext;

/**
 * One piece of a rich text: its text and, when it has its own, its colour ("#rrggbb").
 */
public class RichTextItem {
    public String text;
    public String color;

    @Override
    public String toString() {
        return "RichTextItem{text='" + text + "', color='" + color + "'}";
    }
}
