package tv.miroro.widget.res;

import android.support.annotation.DrawableRes;

import tv.miroro.zues.R;

public class ResUtils {

    /**
     * The gender mark: female for "female" (any case), male for anything else.
     */
    @DrawableRes
    public static int getGenderIcon(String gender) {
        return "female".equalsIgnoreCase(gender) ? R.drawable.zues_ic_gender_female : R.drawable.zues_ic_gender_male;
    }
}
