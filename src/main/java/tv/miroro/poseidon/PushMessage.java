/*
 * Holds a push message's fields and renders them as a JSON-like string by hand. The nested
 * PushExtra is rendered first and then embedded as a quoted string field. Both renderers append
 * each field with a trailing comma and remove the last comma before the closing brace.
 */
package tv.miroro.poseidon;

import java.io.Serializable;

public class PushMessage implements Serializable {
    public String msgId;
    public String targetKey;
    public long type;
    public String title;
    public String content;
    public String targetTitle;
    public long liveType;
    public long displayStyle;//控制展示样式
    public long timestamp;
    public PushExtra extra = new PushExtra();

    public static class PushExtra implements Serializable {
        public String avatar;
        @Override
        public String toString() {
            StringBuilder jsonBuilder = new StringBuilder();
            jsonBuilder.append("{");
            if (avatar != null) {
                // Only a non-null avatar is written, so an empty extra renders as "{}".
                jsonBuilder.append("\"avatar\"").append(":").append("\"").append(avatar).append("\"").append(",");
            }
            // Index 0 holds "{", so lastIndex > 0 means a field was written; with no avatar,
            // lastIndex is -1 and nothing is removed.
            int lastIndex = jsonBuilder.lastIndexOf(",");
            if (lastIndex > 0) {
                jsonBuilder.deleteCharAt(lastIndex);
            }
            // The replace runs over the whole result, so "null" is cut from inside values too;
            // avatar "nullpic" renders as {"avatar":"pic"}.
            return jsonBuilder.append('}').toString().replace("null","");
        }
    }

    @Override
    public String toString() {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");
        if (msgId != null) {
            jsonBuilder.append("\"msgId\"").append(":").append("\"").append(msgId).append("\"").append(",");
        }
        if (targetKey != null) {
            jsonBuilder.append("\"targetKey\"").append(":").append("\"").append(targetKey).append("\"").append(",");
        }
        // Numeric fields are written every time and without quotes, so the output always has at
        // least type, liveType, displayStyle and timestamp.
        jsonBuilder.append("\"type\"").append(":").append(type).append(",");
        if (title != null) {
            jsonBuilder.append("\"title\"").append(":").append("\"").append(title).append("\"").append(",");
        }
        if (content != null) {
            jsonBuilder.append("\"content\"").append(":").append("\"").append(content).append("\"").append(",");
        }
        if (targetTitle != null) {
            jsonBuilder.append("\"targetTitle\"").append(":").append("\"").append(targetTitle).append("\"").append(",");
        }
        jsonBuilder.append("\"liveType\"").append(":").append(liveType).append(",");
        jsonBuilder.append("\"displayStyle\"").append(":").append(displayStyle).append(",");
        jsonBuilder.append("\"timestamp\"").append(":").append(timestamp).append(",");
        if (extra != null) {
            // The extra's quotes are escaped so it nests as one string value; {"avatar":"a"}
            // becomes "{\"avatar\":\"a\"}".
            jsonBuilder.append("\"extra\"").append(":").append("\"").append(extra.toString().replace("\"", "\\\"")).append("\"").append(",");
        }
        // After the timestamp line at least one comma is always present, so this removes the
        // trailing comma of the last field written.
        int lastIndex = jsonBuilder.lastIndexOf(",");
        if (lastIndex > 0) {
            jsonBuilder.deleteCharAt(lastIndex);
        }
        return jsonBuilder.append('}').toString();
    }
}
