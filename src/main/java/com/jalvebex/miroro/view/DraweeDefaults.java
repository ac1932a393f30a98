package com.jalvebex.miroro.view;

/**
 * Defaults of the app's drawee images.
 */
public class DraweeDefaults {

    /**
     * The placeholder of small inline icons: nothing shows until the icon loads.
     */
    public static int hierarchyOption() {
        return android.R.color.transparent;
    }
}
