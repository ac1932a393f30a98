package tv.miroro.zues.toolkit.richtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rich text is a JSON array of pieces, each {"text": "...", "color": "#rrggbb"} with the colour
 * optional, for example [{"text":"Hi ","color":"#ff0000"},{"text":"all"}].
 */
public class RichTextParser {

    /**
     * The pieces of a rich text; an empty list for anything else, null included.
     */
    public static ArrayList<RichTextItem> parse(String raw) {
        ArrayList<RichTextItem> items = new ArrayList<>();
        JSONArray array = toArray(raw);
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null || !object.has("text")) {
                continue;
            }
            RichTextItem item = new RichTextItem();
            item.text = object.optString("text");
            item.color = object.optString("color", null);
            items.add(item);
        }
        return items;
    }

    public static boolean isRichText(String raw) {
        return !parse(raw).isEmpty();
    }

    private static JSONArray toArray(String raw) {
        if (raw == null || !raw.trim().startsWith("[")) {
            return null;
        }
        try {
            return new JSONArray(raw);
        } catch (JSONException e) {
            return null;
        }
    }
}
