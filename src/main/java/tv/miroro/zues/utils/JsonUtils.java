package tv.miroro.zues.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * Null when the text is empty or not JSON of that type.
     */
    public static <T> T fromJson(String json, Type type) {
        if (AppUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.e("JsonUtils", "fromJson: " + e);
            return null;
        }
    }
}
