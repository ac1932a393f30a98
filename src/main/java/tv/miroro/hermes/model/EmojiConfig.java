package tv.miroro.hermes.model;

import java.io.Serializable;

/**
 * A room's emoji category: id is the category id, type 1 a default page, enabled 1 when the user
 * may use it, url the page that tells how to get it.
 */
public class EmojiConfig implements Serializable {
    public int id;
    public int type;
    public int enabled;
    public String url;
}
