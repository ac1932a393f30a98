/*
 * One tracking entry in AdMetaVo's track lists: a uri with source and type codes.
 */
package com.jalvebex.miroro.lite.bean;

import java.util.List;

public class AdvertTrackVo
{
    public int source;

    public String uri;

    public int type;

    public List<?> replacement;
}
