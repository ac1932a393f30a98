package tv.miroro.hermes;

import tv.miroro.hermes.model.EmojiConfig;

/**
 * Called when a config page of the panel is tapped.
 */
public interface EmojiPageListener {
    void onConfigClick(EmojiConfig config);
}
