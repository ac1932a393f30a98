/*
 * Callback invoked with the emoji item the user clicked.
 */
package tv.miroro.hermes;

import tv.miroro.hermes.model.EmojiItem;

public interface EmojiClickListener {
    void onClick(EmojiItem emoji);
}
