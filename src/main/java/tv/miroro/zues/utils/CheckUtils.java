package tv.miroro.zues.utils;

import java.util.Collection;

/**
 * The empty checks under the name some callers use; they answer from AppUtils.
 */
public class CheckUtils {

    public static boolean isEmpty(CharSequence text) {
        return AppUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return AppUtils.isEmpty(collection);
    }
}
