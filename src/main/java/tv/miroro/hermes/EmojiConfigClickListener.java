package tv.miroro.hermes;

/**
 * The room's name for the config page listener.
 */
public interface EmojiConfigClickListener extends EmojiPageListener {
}
