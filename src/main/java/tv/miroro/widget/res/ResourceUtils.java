/*
 * Shortcuts to the default avatar and placeholder; defaultAvatar passes null, so it always gets
 * the non-female avatar.
 */
package tv.miroro.widget.res;

import android.support.annotation.DrawableRes;

public class ResourceUtils {

    @DrawableRes
    public static int defaultAvatar() {
        return GenderRes.getAvatarPlaceholder(null);
    }

    @DrawableRes
    public static int getDefaultPlaceholder() {
        return PlaceholderRes.getDefault();
    }
}
