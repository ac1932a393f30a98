/*
 * Plain holder of one list entry: an icon, a level and a name.
 */
package com.jalvebex.miroro.constants;

public class BangListInfo {
    public String icon;
    public int level;
    public String name;
}
