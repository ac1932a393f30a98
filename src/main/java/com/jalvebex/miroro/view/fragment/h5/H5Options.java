/*
 * Serializable so H5Fragment can carry it in its arguments; scripts and title bar default on,
 * refresh and transparency off.
 */
package com.jalvebex.miroro.view.fragment.h5;

import java.io.Serializable;

/**
 * How H5Fragment shows its page.
 */
public class H5Options implements Serializable {
    public String url;
    public String title;
    public boolean supportJs = true;
    public boolean transparentBackground;
    public boolean showTitleBar = true;
    public boolean enableRefresh;
}
