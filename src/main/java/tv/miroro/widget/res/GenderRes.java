package tv.miroro.widget.res;

import android.support.annotation.DrawableRes;

import tv.miroro.zues.R;

public class GenderRes {

    /**
     * The avatar placeholder: a female one for "female" (any case), else the default one.
     */
    @DrawableRes
    public static int getAvatarPlaceholder(String gender) {
        return "female".equalsIgnoreCase(gender) ? R.drawable.zues_avatar_female : R.drawable.zues_avatar_default;
    }
}
