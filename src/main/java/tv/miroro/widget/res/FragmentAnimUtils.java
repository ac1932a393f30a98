package tv.miroro.widget.res;

import android.support.v4.app.FragmentTransaction;

public class FragmentAnimUtils {

    /**
     * Pages slide in from the left and out to the right when slide is true; otherwise they fade.
     */
    public static void applyAnimations(FragmentTransaction transaction, boolean slide) {
        if (slide) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
