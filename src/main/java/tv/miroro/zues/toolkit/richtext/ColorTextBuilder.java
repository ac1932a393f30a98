package tv.miroro.zues.toolkit.richtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the rich text of a message sent with colour privileges.
 */
public class ColorTextBuilder {

    /**
     * The whole content in colors[index]; with multiColor, each character in the next colour of the
     * list, starting at index and going round. The result is rich text as RichTextParser reads it.
     */
    public static String build(String content, List<String> colors, boolean multiColor, int index) {
        if (content == null || content.isEmpty() || colors == null || colors.isEmpty()) {
            return content;
        }
        JSONArray array = new JSONArray();
        try {
            if (multiColor) {
                for (int i = 0; i < content.length(); ) {
                    int end = content.offsetByCodePoints(i, 1);
                    array.put(piece(content.substring(i, end), colors.get((index + array.length()) % colors.size())));
                    i = end;
                }
            } else {
                array.put(piece(content, colors.get(index % colors.size())));
            }
        } catch (JSONException e) {
            return content;
        }
        return array.toString();
    }

    private static JSONObject piece(String text, String color) throws JSONException {
        return new JSONObject().put("text", text).put("color", color);
    }
}
