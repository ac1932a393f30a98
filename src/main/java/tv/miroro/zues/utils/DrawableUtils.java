package tv.miroro.zues.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;

import java.io.File;

/**
 * Drawables by key: a file path or the name of a drawable resource of the app. Loaded ones are
 * kept, and every call hands out a drawable of its own.
 */
public class DrawableUtils {
    private static final LruCache<String, Drawable.ConstantState> cache = new LruCache<>(32);

    public static Drawable getCachedDrawable(String key) {
        if (AppUtils.isEmpty(key)) {
            return null;
        }
        Drawable.ConstantState state = cache.get(key);
        return state != null ? state.newDrawable() : null;
    }

    /**
     * Null when the key names neither an existing file nor a drawable resource.
     */
    public static Drawable loadDrawable(String key) {
        Context context = AppUtils.getAppContext();
        if (AppUtils.isEmpty(key) || context == null) {
            return null;
        }
        Drawable drawable = null;
        if (new File(key).isFile()) {
            drawable = Drawable.createFromPath(key);
        } else {
            int id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            if (id != 0) {
                drawable = ContextCompat.getDrawable(context, id);
            }
        }
        if (drawable != null && drawable.getConstantState() != null) {
            cache.put(key, drawable.getConstantState());
        }
        return drawable;
    }
}
