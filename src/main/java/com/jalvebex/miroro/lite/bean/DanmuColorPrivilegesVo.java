/*
 * A style number with a list of color strings for a danmu item.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class DanmuColorPrivilegesVo {
    public int style;
    public List<String> colors;
}
