package com.jalvebex.miroro.view;

import com.jalvebex.miroro.lite.R;

/**
 * The image shown while an avatar loads.
 */
public class AvatarPlaceholder {

    /**
     * By the user's gender ("male", "female"); any other value, null included, gets the neutral
     * one.
     */
    public static int getByGender(String gender) {
        if ("female".equalsIgnoreCase(gender)) {
            return R.drawable.avatar_placeholder_female;
        }
        if ("male".equalsIgnoreCase(gender)) {
            return R.drawable.avatar_placeholder_male;
        }
        return R.drawable.avatar_placeholder;
    }
}
