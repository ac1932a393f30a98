package tv.miroro.hermes.model;

/**
 * 表情分类: id, the asset file that lists its emojis and the tab icons.
 */
public class EmojiCategory {
    public int id;
    public String xmlFile;
    public int normalIcon;
    public int pressedIcon;
}
