/*
 * Serializable emoji record that travels inside fragment arguments; the space and backspace filler
 * cells are plain instances told apart by name, with a zero gif resource.
 */
package tv.miroro.hermes.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 表情实体
 */
public class EmojiItem implements Serializable {
    public String name;
    public int gifResId;
    public int iconResId;
    public String description;
    public int type;
    public String category;
    public ArrayList<Variant> variants;


    /**
     * Strings start empty rather than null, so name.equals and the emptiness checks work on filler
     * items.
     */
    public EmojiItem() {
        this.name = "";
        this.description = "";
        this.category = "";
    }

    public static class Variant implements Serializable {
        public String label;
        public int width;
        public int height;

        public Variant() {
            this.label = "";
        }
    }
}
