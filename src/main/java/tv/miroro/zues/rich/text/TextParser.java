package tv.miroro.zues.rich.text;

/**
 * Turns plain text into what is shown for it, for example text with emoji images.
 */
public interface TextParser {
    CharSequence parse(String text);
}
